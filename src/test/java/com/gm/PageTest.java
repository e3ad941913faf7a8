package com.gm;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/* A test of the jobs through the page, with a folder for its media */
public abstract class PageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected PageHost page;

	@Before
	public void setUp() throws Exception {
		page = PageHost.get();
	}

	/* Media of the given length at the stand-in's 16,000 bytes a second, as a URI */
	protected String media(String name, int millis) throws Exception {
		return file(name, new byte[millis * 16]);
	}

	protected String file(String name, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(folder.newFile(name));
		out.write(data);
		out.close();
		return folder.getRoot().toURI() + name;
	}
}
