package galmenex.dataSource;

/**
 * One resampled frame. For mono input right is always 0.
 */
class AudioData
{
	public int left;  //Left Data
	public int right; //Right Data
	public AudioData(int left, int right)
	{
		this.left = left;
		this.right = right;
	}
}
