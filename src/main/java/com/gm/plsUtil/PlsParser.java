/*
 * Reads a PLS playlist from the network and pulls out the targets of its File entries, resolving
 * relative ones against the playlist's directory. The constructor encodes the query, opens the
 * stream under privilege and keeps the reader. getUrls or getUris then reads it to the end and
 * closes it, so a second call on the same instance gets an empty list. isFilePls decides first by
 * name and only fetches the content when the path merely contains PLS.
 */
package com.gm.plsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedList;
import java.util.List;

public class PlsParser implements PlaylistParser{

	private BufferedReader reader = null;
	private String urlPrefix = null;

	public PlsParser(String uriStr) throws IOException, URISyntaxException {
		System.out.println("uriStr===" + uriStr);
		uriStr = HttpUrlEncoder.encode(uriStr);
		System.out.println("uriStr===" + uriStr);
		URL url = new URL(uriStr);

		int index = uriStr.lastIndexOf("/");
		if (index != -1) {
			urlPrefix = uriStr.substring(0, index + 1);
		}
		reader = new BufferedReader(new InputStreamReader(getPrivilegedStream(url)));
	}

	@Override
	public List<String> getUrls() {
		List<String> urls = new LinkedList<String>();
		String line = null;
		while (true) {
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			if (line == null) {
				break;
			}

			String result = parseLine(line);
			if (result == null || result.equals("")) {
				continue;
			}
			if (result.indexOf(":") == -1) {
				result = urlPrefix + result;
			}
			
			urls.add(result);
		}
		close();

		return urls;
	}
	
	public List<URI> getUris(){
		List<URI> urls = new LinkedList<URI>();
		String line = null;
		while (true) {
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			if (line == null) {
				break;
			}

			String result = parseLine(line);
			if (result == null || result.equals("")) {
				continue;
			}
			if (result.indexOf(":") == -1) {
				result = urlPrefix + result;
			}
			URI uri = null;
			try {
				// Each entry is encoded again; one that still fails to parse is skipped, not the
				// whole list.
				uri = new URI(HttpUrlEncoder.encode(result));
			} catch (URISyntaxException e) {
				e.printStackTrace();
				continue;
			}
			urls.add(uri);
		}
		close();

		return urls;
	}

	private String parseLine(String line) {
		if (line == null) {
			return null;
		}

		String resultLine = line.trim();

		int index = resultLine.indexOf("File");

		if (index == -1 || index != 0) {
			return "";
		}

		index = resultLine.indexOf("=");
		if (index > 0) {
			return resultLine.substring(index + 1);
		} else if(resultLine.indexOf("http") >= 0){
			return resultLine.substring(resultLine.indexOf("http"));
		}else {
			return "";
		}

	}
	
	public static boolean isFilePls(String uri) throws IOException, URISyntaxException{
		if(uri.toUpperCase().endsWith(".PLS")){
			return true;
		}
		String uriStr = uri;
		int index = uri.indexOf("?");
		if(index != -1){
			uriStr = uri.substring(0, index); 
		}
		if(uriStr.toUpperCase().contains("PLS")){
			return checkPlsContent(uri);
		}
		
		return false;
	}

	/**
	 * Returns true at the first line starting with File without reading further; on a read error
	 * it closes the reader and rethrows.
	 */
	private static boolean checkPlsContent(String uriStr) throws IOException, URISyntaxException{
		System.out.println("uriStr===" + uriStr);
		uriStr = HttpUrlEncoder.encode(uriStr);
		System.out.println("uriStr===" + uriStr);
		URL url = new URL(uriStr);

		BufferedReader reader = new BufferedReader(new InputStreamReader(getPrivilegedStream(url)));
		String line = null;
		while (true) {
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				reader.close();
				throw e;
			}

			if (line == null) {
				break;
			}
			
			if(line.trim().indexOf("File") == 0){
				reader.close();
				return true;
			}
		}
		reader.close();

		return false;
	}
	
	private void close() {
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static InputStream getPrivilegedStream(final URL url) throws IOException {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
				public InputStream run() throws IOException {
					return url.openStream();
				}
			});
		} catch (PrivilegedActionException e) {
			// run throws only IOException, so the cause unwraps to that type.
			throw (IOException) e.getException();
		}
	}
}
