package com.lanbezo.yogadaren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonHandle {
	/** Reads the stream's lines and joins them without newlines, then closes it. */
	public static String convertStreamToString(InputStream is) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} finally {
			is.close();
		}
		return stringBuilder.toString();
	}
}
