/*
 * Watches one directory tree and prints each added or removed file while the main thread sleeps
 * for twenty seconds.
 */
package net.vellaren.directorymonitor;

import galmenex.data.DataFile;

import java.io.IOException;

public class TestDirectoryMon {

	public static void main(String[] args) throws IOException {
		
		// Polls every 5000 ms; the constructor already starts polling, and start() below reads the
		// baseline again.
		SubjectDir mon = new SubjectDir(new DataFile("/home/user/__20070927_6413"));
		
		mon.addFileChangeListener(new FileChangeListener(){

			public void fileChanged(FileChangeEvent e) {
				System.out.println(e);
			}});
		
		mon.start();
		
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

	}

}
