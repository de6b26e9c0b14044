/*
 * Source kinds; DataSet.getDataSourceType picks all but SUPER from file names.
 */
package galmenex.dataSource;

public enum DataSourceType {
	SUPER,
	SENSOR,
	AUDIO,
	MAT_CONT,
	MAT_EVENT,
	SPEECH_EVENT,
	MAT_SYMBOL,
	MAT_CATEGORY_EVENT,
	CSV,
}
