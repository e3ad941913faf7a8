/*
 * Gives the stream URLs that a playlist lists.
 */
package com.gm.plsUtil;

import java.util.List;

public interface PlaylistParser {
	
	List<String> getUrls();

}
