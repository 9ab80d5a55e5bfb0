/*
 * Sends the player's score data as an XML POST to a ranking server and parses the XML reply into a
 * shared array of rank rows. Both send methods read values from the native getters into a SendData
 * and build the request body with the version, header and footer helpers. They then call
 * openConnectionAndParse up to six times until one attempt succeeds. A RankingDataRecvHandler
 * fills the static recvDatas array as SAX events arrive, using the static iRank as its row
 * pointer. Callers run a send method, which blocks on network I/O and retry sleeps, and then read
 * the rows through getRecivedRankingDatas.
 */
package com.daldavel.zombierunaway.up.ranking;

import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HubRankingManager
{
	/**
	 * Pause in milliseconds after each failed attempt in the send methods.
	 */
	private final int SLEEP_TIME = 500;
	private static final String HUB_GAMEDATAMANAGER_SERVER_PATH_FUNCTION = "";
	/**
	 * Read timeout in seconds; openConnectionAndParse multiplies it by 1000, giving 30000 ms.
	 */
	private static final double HUB_GAMEDATAMANAGER_SERVER_TIMEOUT = 30.0d;

	private static final String HUB_GAMEDATAMANAGER_SERVERPAGE = "game/zrw_se/request.c2s";
	private static final String HUB_GAMEDATAMANAGER_TEST_SERVER = "http://test-server.example/game/zrw_se/request.c2s";
	private static final String HUB_GAMEDATAMANAGER_SERVER = "http://ranking-server.example/game/zrw_se/request.c2s";

	private static final String ZR_RANKING_GROBAL_COMMAND = "zrw_ranking_hub";
	private static final String ZR_RANKING_FRIEND_COMMAND = "zrw_ranking_friend";

	private static final String HUB_ELEMENT_COM2USHUB = "com2ushub";
	private static final String HUB_ATTRIBUTE_TYPE = "type";
	private static final String HUB_ATTRIBUTE_VERSION = "ver";
	private static final String HUB_ATTRIBUTE_LANGUAGE = "lang";
	private static final String HUB_ATTRIBUTE_COUNTRY = "country";
	
	private static final String HUB_ELEMENT_RESULT = "result";
	private static final String HUB_ELEMENT_RESULT_MSG = "resultmsg";
	private static final String HUB_ELEMENT_MY = "my";
	private static final String HUB_ELEMENT_RANKING = "ranking";
	private static final String HUB_ELEMENT_RANK = "rank";
	private static final String HUB_ELEMENT_RANK_DATA = "rankdata";
	private static final String HUB_ELEMENT_NICKNAME = "nickname";
	private static final String HUB_ELEMENT_SCORE = "score";
	private static final String HUB_ELEMENT_MAX_COMBO = "maxcombo";
	private static final String HUB_ELEMENT_MYRANK = "myrank";
	private static final String HUB_ELEMENT_ERRORMESSAGE = "errormsg";
	private static final String HUB_ATTRIBUTE_RANK = "rank";
	private static final String HUB_ATTRIBUTE_MYRANK = "myrank";

	/**
	 * Row capacity of recvDatas; a received rank N is stored at index N-1, so ranks 1 to 51 fit.
	 */
	public static final int MAX_RECVDATA_COUNT = 51;
	/**
	 * Shared result rows. Each send replaces them with fresh entries, and the SAX handler writes
	 * into them during parsing.
	 */
	public static RecvRankingData recvDatas[];
	static private int SAVE_LOAD_RESULT;

	/**
	 * The 1-based rank currently being filled. It is static, so its value carries over between
	 * requests until a rankdata element sets it again.
	 */
	static public int iRank = -1;

	public HubRankingManager()
	{
		
	}
	
	public String getRequestVersionString()
	{
		String strReturn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		return strReturn;
	}

	/**
	 * Opens the root element, with a type attribute that selects the global ranking command; the
	 * element stays open so the body and getRequestFooterString can follow it.
	 */
	public String getRequestHeaderStringGlobal()
	{
		String strReturn = "<"; //element
		strReturn += HUB_ELEMENT_COM2USHUB;
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_TYPE + "=\"" + ZR_RANKING_GROBAL_COMMAND + "\"";
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_VERSION + "=\"1.0.0\"";
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_LANGUAGE + "=\"eng\"";
		strReturn += ">";
		
		return strReturn;
	}
	/**
	 * Same as the global header except that the type attribute selects the friend ranking command.
	 */
	public String getRequestHeaderStringFriend()
	{
		String strReturn = "<"; //element
		strReturn += HUB_ELEMENT_COM2USHUB;
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_TYPE + "=\"" + ZR_RANKING_FRIEND_COMMAND + "\"";
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_VERSION + "=\"1.0.0\"";
		strReturn += " "; //space
		strReturn += HUB_ATTRIBUTE_LANGUAGE + "=\"eng\"";
		strReturn += ">";
		
		return strReturn;
	}

	/**
	 * Closes the root element opened by either header method.
	 */
	public String getRequestFooterString()
	{
		return "</com2ushub>";
	}
	
	/**
	 * Requests the global ranking and blocks until the reply is parsed or every attempt fails;
	 * results are left in recvDatas.
	 */
	public void sendMyDataForGlobal()
	{
		// Because rows are reset before sending, a request where every attempt fails leaves fresh
		// rows rather than the previous ranking.
		recvDatas = new RecvRankingData[MAX_RECVDATA_COUNT];
		for (int i = 0; i < MAX_RECVDATA_COUNT; i++)
		{
			recvDatas[i] = new RecvRankingData();
		}
		
		//-----------------------
		// Create Data.
		SendData sendData = new SendData(getScore(), getMaxcombo(), getBlitzscore(), getBlitzmaxcombo(), getDistance(), getUid(), getDid(), getAppid(), getGameindex(), getSessionkey(), getMode());
		// The native getters are read once here, so every retry sends the same body.
		String strXml = sendData.getXmlStringRankingGlobal();

		//-----------------------
		// Data Send.
		String strUrl = HUB_GAMEDATAMANAGER_SERVER;
		DefaultHandler rankingDataRecvHandler = new RankingDataRecvHandler();
		// Runs at most six attempts (i from 0 to 5) and stops at the first success. The same
		// handler and rows are reused, so values written by a partly parsed failed attempt stay
		// until a later attempt overwrites them.
		for (int i = 0; i <= 5; i++)
		{
			if (false == openConnectionAndParse(strUrl, strXml, rankingDataRecvHandler, i))
			{
				Log.d("KERNEL", "ConnectFailed");
				// connection failure code
				SAVE_LOAD_RESULT = 600;
					
				try
				{
					// Sleeps after every failure, including the last, so six failures spend 3000
					// ms sleeping on top of the timeouts.
					Thread.sleep(SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Log.d("KERNEL", "SleepStart");
			
			}
			else
			{
				Log.d("KERNEL", "Connect Success");
				break;
			}
		}
		
		// Logs every row whether or not any attempt succeeded.
		for (int i = 0; i < recvDatas.length; i++)
		{
			Log.d("KERNEL", "--------------");
			Log.d("KERNEL", "index : " + i);
			Log.d("KERNEL", "rank : " + recvDatas[i].rank);
			Log.d("KERNEL", "mylank : " + recvDatas[i].myrank);
			Log.d("KERNEL", "nickname : " + recvDatas[i].nickname);
			Log.d("KERNEL", "score : " + recvDatas[i].score);
			Log.d("KERNEL", "maxcombo : " + recvDatas[i].maxcombo);
		}
	}

	/**
	 * Same flow as sendMyDataForGlobal, but posts the friend ranking body.
	 */
	public void sendMyDataForFriend()
	{
		recvDatas = new RecvRankingData[MAX_RECVDATA_COUNT];
		for (int i = 0; i < MAX_RECVDATA_COUNT; i++)
		{
			recvDatas[i] = new RecvRankingData();
		}

		//-----------------------
		// Create Data.
		SendData sendData = new SendData(getScore(), getMaxcombo(), getBlitzscore(), getBlitzmaxcombo(), getDistance(), getUid(), getDid(), getAppid(), getGameindex(), getSessionkey(), getMode());
		String strXml = sendData.getXmlStringRankingFriend();

		//-----------------------
		// Data Send.
		String strUrl = HUB_GAMEDATAMANAGER_SERVER;
		DefaultHandler rankingDataRecvHandler = new RankingDataRecvHandler();
		for (int i = 0; i <= 5; i++)
		{
			if (false == openConnectionAndParse(strUrl, strXml, rankingDataRecvHandler, i))
			{
				Log.d("KERNEL", "ConnectFailed");
				// connection failure code
				SAVE_LOAD_RESULT = 600;
					
				try
				{
					Thread.sleep(SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Log.d("KERNEL", "SleepStart");
			
			}
			else
			{
				Log.d("KERNEL", "Connect Success");
				break;
			}
		}
		
		for (int i = 0; i < recvDatas.length; i++)
		{
			Log.d("KERNEL", "--------------");
			Log.d("KERNEL", "index : " + i);
			Log.d("KERNEL", "rank : " + recvDatas[i].rank);
			Log.d("KERNEL", "myrank : " + recvDatas[i].myrank);
			Log.d("KERNEL", "nickname : " + recvDatas[i].nickname);
			Log.d("KERNEL", "score : " + recvDatas[i].score);
			Log.d("KERNEL", "maxcombo : " + recvDatas[i].maxcombo);
		}
	}

	/**
	 * Returns the shared array itself. It is null until a send method has run, and the next send
	 * replaces it.
	 */
	public RecvRankingData[] getRecivedRankingDatas()
	{
		return recvDatas;
	}

	/**
	 * Performs one request in three phases: connect, write the body, then parse the response with
	 * recvhandler. It returns false as soon as any phase throws, and each failure path disconnects
	 * first. A true result means only that parsing finished without an exception, not that the
	 * reply held any rows.
	 */
	private boolean openConnectionAndParse(String urlstr, String xmlData, DefaultHandler recvhandler, int retryCnt)
	{
		boolean bSuccess = true;
		SAVE_LOAD_RESULT = 600;
		
		URL url = null;
		HttpURLConnection urlCon = null;
		OutputStreamWriter out = null;

		boolean errorflag = false;

		//-----------------------
		// Create Connection
		try
		{
			url = new URL(urlstr);
			Log.e("KERNEL", "devuser : " + url.getProtocol());
			Log.e("KERNEL", "devuser : " + url.getHost());
			Log.e("KERNEL", "devuser : " + url.getPath());

			urlCon = (HttpURLConnection) url.openConnection();
			{
				// Header setting
				urlCon.setRequestMethod("POST");
				urlCon.setDoOutput(true);
				urlCon.setDoInput(true);
				urlCon.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
				urlCon.setRequestProperty("Content-length", String.valueOf(xmlData.length()));

				// Connecting may take at most 2 seconds, while the read timeout below allows 30
				// seconds.
				urlCon.setConnectTimeout(2000);
				urlCon.setReadTimeout((int) (HUB_GAMEDATAMANAGER_SERVER_TIMEOUT * 1000));

				// Connected
				urlCon.connect();
			}
		}
		catch (Exception e)
		{
			Log.d("KERNEL", "HttpURLConnection " + e);
			errorflag = true;
			if (urlCon != null)
			{
				urlCon.disconnect();
			}
		}

		if (errorflag)
		{
			bSuccess = false;
			return bSuccess;
		}
		errorflag = false;

		//-----------------------
		// Send Data
		try
		{
			// Closing the writer after the flush completes the request body before the response
			// stream is opened.
			out = new OutputStreamWriter(urlCon.getOutputStream());
			out.write(xmlData);
			out.flush();
			out.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("KERNEL", "OutputStreamWriter " + e);
			errorflag = true;

			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception ie)
			{
				ie.printStackTrace();
			}
			urlCon.disconnect();

		}
		if (errorflag)
		{
			bSuccess = false;
			return bSuccess;
		}
		errorflag = false;

		//-----------------------
		// Receive Data
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill the localName argument that the handler
			// compares against element names.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(recvhandler);
			// Never fetch external entities referenced by the response
			xr.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			
			// Opening the input stream waits for the server's reply within the read timeout; an
			// HTTP error status makes it throw, which counts as a failed attempt.
			InputSource is = new InputSource(urlCon.getInputStream());
			xr.parse(is);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("KERNEL", "XML parser " + e);
			errorflag = true;

		}
		// Disconnects on both outcomes, since the parse phase has no early return before this
		// point.
		if (urlCon != null)
		{
			urlCon.disconnect();
		}

		if (errorflag)
		{
			bSuccess = false;
			return bSuccess;
		}
		errorflag = false;
		
		return bSuccess;
	}
	
	/**
	 * Implemented in native code; the send methods read these values to fill SendData.
	 */
	static private native String getSessionkey();
	static private native String getDid();
	static private native String getUid();
	static private native String getMode();
	static private native int getGameindex();
	static private native int getDistance();
	static private native int getBlitzmaxcombo();
	static private native int getBlitzscore();
	static private native int getMaxcombo();
	static private native int getScore();
	static private native String getAppid();
		
	/**
	 * Maps each rankdata block to recvDatas[rank-1]. startElement picks the row and opens a text
	 * buffer for value elements, characters collects text while the buffer is open, and endElement
	 * copies the text into the row and closes the buffer.
	 */
	public class RankingDataRecvHandler extends DefaultHandler
	{
		/**
		 * Text of the value element currently open. It is recreated at the element's start and
		 * emptied at its end.
		 */
		StringBuffer bufValue = null;
		String strCountry = null;
		String strRank = null;
		
		/**
		 * True while a value element is open, so character data outside value elements is ignored.
		 */
		private boolean flag = false;

		public RankingDataRecvHandler()
		{
		}

		//태그 시작
		public void startElement(String uri, String localName, String qName, Attributes atts)
		{
			if (localName.equals(HUB_ELEMENT_RANK_DATA))
			{
				strRank = atts.getValue(HUB_ATTRIBUTE_RANK);
				// Moves the row pointer. A missing or non-numeric rank attribute makes parseInt
				// throw, which aborts the parse and fails the attempt.
				iRank = Integer.parseInt(strRank);
			}
			else if ( localName.equals(HUB_ELEMENT_MY) )
			{
				flag = true;
				strRank = atts.getValue(HUB_ATTRIBUTE_RANK);
				// Puts the player's own entry one slot past the last rankdata read; for example,
				// after rank 50 it lands at index 50, the last slot.
				iRank += 1;
			}
			else if ( localName.equals(HUB_ELEMENT_MYRANK) )
			{
				flag = true;
			}
			else if ( localName.equals(HUB_ELEMENT_NICKNAME) )
			{
				flag = true;
			}
			else if ( localName.equals(HUB_ELEMENT_SCORE) )
			{
				flag = true;
			}
			else if ( localName.equals(HUB_ELEMENT_MAX_COMBO) )
			{
				flag = true;
			}
			else if ( localName.equals(HUB_ELEMENT_ERRORMESSAGE) )
			{
				Log.d("KERNEL", "recieve error message. ");
				flag = true;
			}
			
			// The rank-moving cases and the plain value elements all open a fresh buffer here.
			if(flag == true)
			{
				bufValue = new StringBuffer("");
			}
		}

		//태그 끝
		public void endElement(String uri, String localName, String qName)
		{
			// A rankdata block closes after its children, so its rank text, captured in strRank at
			// the start, is stored last.
			if ( localName.equals(HUB_ELEMENT_RANK_DATA) )
			{
				// Every write is guarded, so an iRank of -1, 0 or above 51 is skipped instead of
				// indexing outside the array.
				if (hasRankSlot())
				{
					recvDatas[iRank-1].rank = strRank;
				}
			}
			else if ( localName.equals(HUB_ELEMENT_MY) )
			{
				
			}
			else if ( localName.equals(HUB_ELEMENT_MYRANK) )
			{
				flag = true;
				if (hasRankSlot())
				{
					recvDatas[iRank-1].myrank = bufValue.toString();
				}
			}
			else if ( localName.equals(HUB_ELEMENT_NICKNAME) )
			{
				flag = true;
				if (hasRankSlot())
				{
					recvDatas[iRank-1].nickname = bufValue.toString();
				}
			}
			else if ( localName.equals(HUB_ELEMENT_SCORE) )
			{
				flag = true;
				if (hasRankSlot())
				{
					recvDatas[iRank-1].score = bufValue.toString();
				}
			}
			else if ( localName.equals(HUB_ELEMENT_MAX_COMBO) )
			{
				flag = true;
				if (hasRankSlot())
				{
					recvDatas[iRank-1].maxcombo = bufValue.toString();
				}
			}
			else if ( localName.equals(HUB_ELEMENT_ERRORMESSAGE) )
			{
				flag = true;
				// Error text from the server is only logged; it fills no row and does not fail the
				// attempt.
				Log.d("KERNEL", bufValue.toString());
			}
			
			// Emptying the buffer and clearing the flag stops text between elements from leaking
			// into the next value.
			if(flag == true)
			{
				bufValue.delete(0, bufValue.length());
				flag = false;
			}

		}

		private boolean hasRankSlot()
		{
			// True only for 1-based ranks that map into the array, which means 1 to 51 at the
			// default capacity.
			return recvDatas != null && iRank >= 1 && iRank <= recvDatas.length;
		}

		//Data text 읽음
		public void characters(char[] chars, int start, int leng)
		{
			// Text for one element may arrive over several calls, so it is appended rather than
			// assigned.
			Log.e("KERNEL", "char = " + String.copyValueOf(chars) + ", start = " + start + ", leng = " + leng);
			if(flag)
			{
				bufValue.append(chars, start, leng);
			}
		}

	} // RankingDataRecvHandler

	/**
	 * Request payload. It holds the values read from the native getters and renders them as the
	 * body of either request type.
	 */
	public class SendData
	{
		public int		score;
		public int		maxcombo;
		public int		blitzscore;
		public int		blitzmaxcombo;
		public int		distance;
		
		public String	uid;
		public String	did;
		public String	appid;
		public int		gameindex;
		public String	sessionkey;
		public String	mode;
		
		SendData(int pScore, int pMaxcombo, int pBlitzscore, int pBlitzmaxcombo, int pDistance, String pUid, String pDid, String pAppid, int pGameindex, String pSessionkey, String pMode)
		{
			score = pScore;
			maxcombo = pMaxcombo;
			blitzscore = pBlitzscore;
			blitzmaxcombo = pBlitzmaxcombo;
			distance = pDistance;
			
			uid = pUid;
			did = pDid;
			appid = pAppid;
			gameindex = pGameindex;
			sessionkey = pSessionkey;
			mode = pMode;
		}
		
		/**
		 * Overwrites every field with the same assignments as the constructor, so one instance can
		 * be reused.
		 */
		public void init(int pScore, int pMaxcombo, int pBlitzscore, int pBlitzmaxcombo, int pDistance, String pUid, String pDid, String pAppid, int pGameindex, String pSessionkey, String pMode)
		{
			score = pScore;
			maxcombo = pMaxcombo;
			blitzscore = pBlitzscore;
			blitzmaxcombo = pBlitzmaxcombo;
			distance = pDistance;
			
			uid = pUid;
			did = pDid;
			appid = pAppid;
			gameindex = pGameindex;
			sessionkey = pSessionkey;
			mode = pMode;
		}
		
		/**
		 * Concatenates the XML declaration, the global header, one element per field in a fixed
		 * order, and the footer.
		 */
		public String getXmlStringRankingGlobal()
		{
			String strRequestXml = "";
			
			strRequestXml += HubRankingManager.this.getRequestVersionString();
			strRequestXml += HubRankingManager.this.getRequestHeaderStringGlobal();
			
			strRequestXml += "<score>"		 +  score			+"</score>";
			strRequestXml += "<maxcombo>"	 +	maxcombo		+"</maxcombo>";
			strRequestXml += "<blitzscore>"	 +  blitzscore		+"</blitzscore>";
			strRequestXml += "<blitzmaxcombo>"+ blitzmaxcombo	+"</blitzmaxcombo>";
			strRequestXml += "<distance>"	 +	distance		+"</distance>";

			strRequestXml += "<uid>" 		 + uid			+"</uid>";
			strRequestXml += "<did>" 		 + did			+"</did>";
			strRequestXml += "<appid>"		 + appid			+"</appid>";
			strRequestXml += "<gameindex>"  + gameindex		+"</gameindex>";
			strRequestXml += "<sessionkey>"  + sessionkey		+"</sessionkey>";
			strRequestXml += "<mode>" 		 + mode 		+"</mode>";

			strRequestXml += HubRankingManager.this.getRequestFooterString();
			
			return strRequestXml;
		}
		
		/**
		 * Builds the same body as getXmlStringRankingGlobal; only the header's type attribute
		 * differs.
		 */
		public String getXmlStringRankingFriend()
		{
			String strRequestXml = "";
			
			strRequestXml += HubRankingManager.this.getRequestVersionString();
			strRequestXml += HubRankingManager.this.getRequestHeaderStringFriend();
			
			strRequestXml += "<score>"		 +  score			+"</score>";
			strRequestXml += "<maxcombo>"	 +	maxcombo		+"</maxcombo>";
			strRequestXml += "<blitzscore>"	 +  blitzscore		+"</blitzscore>";
			strRequestXml += "<blitzmaxcombo>"+ blitzmaxcombo	+"</blitzmaxcombo>";
			strRequestXml += "<distance>"	 +	distance		+"</distance>";

			strRequestXml += "<uid>" 		 + uid			+"</uid>";
			strRequestXml += "<did>" 		 + did			+"</did>";
			strRequestXml += "<appid>"		 + appid			+"</appid>";
			strRequestXml += "<gameindex>"  + gameindex		+"</gameindex>";
			strRequestXml += "<sessionkey>"  + sessionkey		+"</sessionkey>";
			strRequestXml += "<mode>" 		 + mode 		+"</mode>";
			
			
			strRequestXml += HubRankingManager.this.getRequestFooterString();
			
			return strRequestXml;
		}
	}

}
