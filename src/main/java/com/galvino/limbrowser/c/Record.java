/*
 * Plain holder pairing an integer id with a page url and title.
 */
package com.galvino.limbrowser.c;

public class Record
{
	public int id;
	public String url;
	public String title;
}
