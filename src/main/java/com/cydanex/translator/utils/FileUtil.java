/*
 * Reads an asset text file into one string without line breaks and returns null if opening or
 * reading fails.
 */
package com.cydanex.translator.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FileUtil {
	public static String getFromAssets(Context context,String fileName){
		try (InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line="";
			String result="";
			// readLine strips line terminators, so "a\nb" becomes "ab".
			while((line = bufReader.readLine()) != null)
				result += line;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
