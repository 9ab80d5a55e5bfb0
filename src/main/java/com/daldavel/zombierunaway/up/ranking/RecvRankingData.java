/*
 * Holds one received ranking row as text fields filled by the SAX handler.
 */
package com.daldavel.zombierunaway.up.ranking;

public class RecvRankingData
{

	public String rank		= "";
	public String nickname	= "";
	public String score		= "";
	public String maxcombo	= "";
	public String myrank	= "";

	RecvRankingData()
	{

	}
}
