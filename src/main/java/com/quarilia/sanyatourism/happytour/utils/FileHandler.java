/*
 * Reads, parses and writes the app's XML data files, many of which pass through XMEnDecrypt.
 * Readers turn a file or stream into an InputStream and parse it, either with DOM (collecting the
 * first text child of each matching tag) or with SAX handlers for spots, spot groups and routes.
 * On error they log and return an empty list, an empty string or null. The spot writers build a
 * Spots document from SpotPlace.getXML() and pass it to saveEncryptFile, which writes plaintext to
 * a .tmp sibling and then encrypts it into the target path. The addXML family instead patches an
 * existing file in place, seeking back over its closing tag and rewriting the body followed by
 * that tag.
 */
package com.quarilia.sanyatourism.happytour.utils;

import com.quarilia.sanyatourism.data.AlikeMarkerObject;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.data.RouterSaxHandler;
import com.quarilia.sanyatourism.data.SpotGroupSaxHandler;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SpotSaxHandler;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and no instance state apart from the log tag, so callers use it
 * without constructing it.
 */
public class FileHandler {

	/**
	 * Log tag passed to GenUtil.print by every logging call in this class.
	 */
	private static final String TAG = "FileHandler";
	/**
	 * 读整个文件
	 */
	public static String readAllFile(String strFileName) {
		// Returns the text of a UTF-8 file with each line ended by CRLF, or "" when the file does
		// not exist.
		StringBuffer strBufReaded = new StringBuffer();
		String strLine;

		// A missing file yields "" rather than an exception; a read failure later returns whatever
		// lines were appended before it.
		if ((new File(strFileName)).exists()) {
		} else {
			return "";
		}

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader read = null;

		try {
			fis = new FileInputStream(strFileName);

			isr = new InputStreamReader(fis, "UTF-8");
			read = new BufferedReader(isr);

			// 读FILE
			while ((strLine = read.readLine()) != null) {
				strBufReaded.append(strLine);
				// readLine strips line terminators, so every line is rejoined with CRLF; "a\nb"
				// becomes "a\r\nb\r\n", including a trailing CRLF the source did not have.
				strBufReaded.append("\r\n");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception exf) {

				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception exf) {

				}
			}
		}
		return strBufReaded.toString();
	}
	
	/**
	 * Returns the full path of the first directory entry with an image extension. It returns null
	 * when the path cannot be listed or holds no images; which entry counts as first follows
	 * listFiles order.
	 */
	public static String getImagePathFromSD(String strDirPath) {
		File file = new File(strDirPath);
		File files[] = file.listFiles();

		// listFiles returns null for a path that is not a directory, which falls through to the
		// null result.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];

				if (checkIsImageFile(f.getPath())) {
					return f.getPath();
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as getImagePathFromSD, but returns only the file name of the first image entry.
	 */
	public static String getImageNameFromSD(String strDirPath) {
		File file = new File(strDirPath);
		File files[] = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];

				if (checkIsImageFile(f.getPath())) {
					return f.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Compares the lowercased text after the last dot against five image extensions;
	 * "/sd/a/Photo.JPG" gives "jpg" and matches. With no dot, lastIndexOf is -1, so the whole
	 * lowercased path is compared and normally matches nothing.
	 */
	private static boolean checkIsImageFile(String fName) {
		// 获取扩展名
		String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();

		if (FileEnd.equals("jpg") || FileEnd.equals("gif")
				|| FileEnd.equals("png") || FileEnd.equals("jpeg")
				|| FileEnd.equals("bmp")) {
			return true;
		}

		return false;
	}
	
	/**
	 * 解析PlacesIndex.xml中的Images
	 */
	public static ArrayList<String> parseImages(String placeindexfilename,
			String imagespath) {
		// Lists the text of every image element in the decrypted index file, optionally keeping
		// only names whose file exists under imagespath.
		GenUtil.print(TAG, placeindexfilename + " tt " + imagespath);
		ArrayList<String> currentimagelist = new ArrayList<String>();

		// The index file is decrypted into a stream before DOM parsing; any parse exception is
		// caught, and the list keeps the entries added before it.
		InputStream in = XMEnDecrypt.XMDecrypt(placeindexfilename);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(in);

			NodeList nodeList = dom.getElementsByTagName("image");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Reads the text node of an element like <image>a.jpg</image>; an element without
				// a child throws here, which ends the loop through the catch.
				String strValue = node.getFirstChild().getNodeValue();

				// A non-empty imagespath is joined by plain concatenation, so it must end with a
				// separator: "/sd/img/" + "a.jpg". An empty imagespath keeps every listed name
				// without checking the disk.
				if (imagespath.equals("") == false) {
					File imagefile = new File(imagespath + strValue);

					String strName = imagefile.getName().toUpperCase();
					if (imagefile.exists()) {
						currentimagelist.add(strValue);
					}
				} else {
					currentimagelist.add(strValue);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		GenUtil.print(TAG, placeindexfilename + " size " + currentimagelist.size());
		return currentimagelist;
	}
	
	/**
	 * 然后按Tag名解析单个
	 */
	public static String parseByTagSingle(String filename, String tmptagname) {
		// Returns the text of the first matching element, or "" when the tag is absent or the file
		// failed to parse.
		ArrayList<String> currentlist = parseByTagArray(filename, tmptagname);
		if (currentlist.size() > 0)
			return currentlist.get(0);
		else
			return "";
	}
	
	/**
	 * Stream form of parseByTagSingle; the stream is decrypted and closed by parseByTagArray.
	 */
	public static String parseByTagSingle(InputStream in, String tmptagname) {
		ArrayList<String> currentlist = parseByTagArray(in, tmptagname);
		if (currentlist.size() > 0)
			return currentlist.get(0);
		else
			return "";
	}
	
	/**
	 * Replaces in with the stream returned by XMEnDecrypt.XMDecrypt, then collects the text of
	 * every element named tmptagname in document order. A failure returns the values gathered so
	 * far.
	 */
	public static ArrayList<String> parseByTagArray(InputStream in, String tmptagname) {
		
		in = XMEnDecrypt.XMDecrypt(in);
		
		ArrayList<String> currentlist = new ArrayList<String>();
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(in);

			NodeList nodeList = dom.getElementsByTagName(tmptagname);

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String strValue = node.getFirstChild().getNodeValue();
				currentlist.add(strValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return currentlist;
	}
	
	/**
	 * 读一串Tag名下，内容 属性 Value=【】
	 */
	public static ArrayList<String> parseByTagArray(String filename, String tmptagname) {
		
		// File form of parseByTagArray: decrypts the named file and returns each matching
		// element's text in document order, logging the node count and every value.
		InputStream in = null;
		in = XMEnDecrypt.XMDecrypt(filename);

		ArrayList<String> currentlist = new ArrayList<String>();
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(in);
			NodeList nodeList = dom.getElementsByTagName(tmptagname);
			GenUtil.print(TAG, "nodeList.getLength() =  " + nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String strValue = node.getFirstChild().getNodeValue();
				GenUtil.print(TAG, "strValue =  " + strValue);
				currentlist.add(strValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return currentlist;
	}
	
	public static ArrayList<String> parseByTag(String filename, String tmptagname) {
		// Same result as the file form of parseByTagArray, but it logs the file name instead of
		// each value.
		GenUtil.print(TAG, "filename = " + filename);

		ArrayList<String> currentlist = new ArrayList<String>();

		InputStream in = XMEnDecrypt.XMDecrypt(filename);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(in);

			NodeList nodeList = dom.getElementsByTagName(tmptagname);

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String strValue = node.getFirstChild().getNodeValue();
				currentlist.add(strValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return currentlist;
	}
	
	public static boolean SaveSpotsInfo(ArrayList<SpotPlace> placelist, String FileName,
			int MarkLayer, int TextLayer) {
		// With MarkLayer 3 and TextLayer 5 the header is <Spots marklayer="3" textlayer="5"  >
		// followed by CRLF. Each place is then appended and the result is encrypted to FileName.
		String strContent = "<Spots marklayer=\"" + MarkLayer + "\" "
				+ "textlayer=\"" + TextLayer + "\"  >\r\n";

		for (int i = 0; i < placelist.size(); i++) {
			SpotPlace myplace = placelist.get(i);
			// The user-spot flag is set on the caller's own objects before getXML is called, so it
			// stays set after saving.
			myplace.setUserspot(true);
			strContent += myplace.getXML();
		}
		strContent += "</Spots>\r\n";

		return saveEncryptFile(FileName, strContent, "UTF8");
	}
	
	public static boolean SaveSpotsInfouseradd(SpotPlace newplace,
			String FileName, int MarkLayer, int TextLayer) {
		// Appends newplace to the spots stored in the user spot file and rewrites the whole list
		// to FileName. The existing list is read from the DefinitionAdv user path, not from
		// FileName, so the two stay in step only when callers pass that same path.
		List<SpotPlace> placelist = new ArrayList<SpotPlace>();
		// parseSpotsInfo returns null for a missing or unparsable file. In that case the list
		// stays empty and newplace becomes its only entry.
		if (parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
				+ DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER) == null) {

		} else {

			placelist = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
					+ DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER);
		}
		placelist.add(newplace);
		String strContent = "<Spots marklayer=\"" + MarkLayer + "\" "
				+ "textlayer=\"" + TextLayer + "\"  >\r\n";

		for (int i = 0; i < placelist.size(); i++) {
			SpotPlace myplace = placelist.get(i);
			myplace.setUserspot(true);
			strContent += myplace.getXML();
		}

		strContent += "</Spots>\r\n";
		GenUtil.print(TAG, strContent);

		return saveEncryptFile(FileName, strContent, "UTF8");
	}
	
	/**
	 * Synchronized on the class, as saveEncryptFile is. This keeps the read, merge and rewrite of
	 * the correction file from interleaving with another save on the same monitor.
	 */
	public synchronized static boolean SaveSpotsInfoCorr(SpotPlace corrspot,
			String FileName, int MarkLayer, int TextLayer) {
		List<SpotPlace> placelist = new ArrayList<SpotPlace>();
		boolean isupdate = false;// 标记是否更新，如果没更新就要，添加进列表，如须更新则同步更新到文件中。
		List<SpotPlace> placelisttt = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
				+ DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
		if (placelisttt == null) {

		} else {

			placelist = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
					+ DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
			// Every stored spot whose id equals corrspot's id takes the corrected name, type,
			// latitude and longitude from corrspot's tour getters; its other fields are left as
			// stored.
			for (int i = 0; i < placelist.size(); i++) {
				if (corrspot.getId() == placelist.get(i).getId()) {
					isupdate = true;
					placelist.get(i).name = corrspot.getTourName();
					placelist.get(i).tour_data_type = corrspot.getTourType();
					placelist.get(i).latitude = corrspot.getTourLat();
					placelist.get(i).longitude = corrspot.getTourLng();
				}
			}
		}

		// With no stored match, or no readable file, corrspot itself is appended. Correcting id 7
		// when the file holds ids 3 and 5 yields 3, 5, 7.
		if (isupdate == false) {
			placelist.add(corrspot);
		}

		String strContent = "<Spots marklayer=\"" + MarkLayer + "\" "
				+ "textlayer=\"" + TextLayer + "\"  >\r\n";

		for (int i = 0; i < placelist.size(); i++) {
			SpotPlace myplace = placelist.get(i);
			myplace.setUserspot(true);
			strContent += myplace.getXML();
		}

		strContent += "</Spots>\r\n";
		GenUtil.print(TAG, strContent);

		return saveEncryptFile(FileName, strContent, "UTF8");
	}
	
	public static boolean SaveSpotsInfoforjust(ArrayList<SpotPlace> placelist, String FileName,
			int MarkLayer, int TextLayer) {
		// Produces the same output as SaveSpotsInfo: the given list is written as it is, without
		// reading any existing file.
		String strContent = "<Spots marklayer=\"" + MarkLayer + "\" "
				+ "textlayer=\"" + TextLayer + "\"  >\r\n";

		for (int i = 0; i < placelist.size(); i++) {
			SpotPlace myplace = placelist.get(i);
			myplace.setUserspot(true);
			strContent += myplace.getXML();
		}
		strContent += "</Spots>\r\n";

		return saveEncryptFile(FileName, strContent, "UTF8");
	}
	
	/**
	 * 全景信息
	 */
	public static List<SpotPlace> parseSpotsInfo(String filename) {
		// Returns null, not an empty list, when the file is missing or SAX parsing fails; the
		// merging save methods test for that null. Otherwise it returns the places collected by
		// SpotSaxHandler.
		List<SpotPlace> myplaceList = null;

		InputStream in = null;
		in = XMEnDecrypt.XMDecrypt(filename);
		if (FileUtil.fileExist(filename) == false) {
			return null;
		}
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			SpotSaxHandler handler = new SpotSaxHandler();
			InputSource inputSource = new InputSource();

			parser.parse(in, handler);

			myplaceList = handler.getSpotPlaces();
		} catch (Exception e) {
			// A return inside catch still runs finally, so the stream is closed on failure too.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return myplaceList;
	}
	
	/**
	 * 全景信息
	 */
	public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter() {
		// Resolves the spot file under the scene path for the main scene id currently held by
		// GlobalParam.
		return parseAllSpotsInfoByFilter(DefinitionAdv.getScenePath(GlobalParam
				.getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_SPOT_FILE);
	}
	
	public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter(String filename) {
		// Copies the parsed places into a new ArrayList and clears the parsed list, so callers get
		// an empty list instead of null on failure. No filtering takes place here.
		ArrayList<SpotPlace> myplaceList = new ArrayList<SpotPlace>();

		List<SpotPlace> myplaceList2 = parseSpotsInfo(filename);
		if (myplaceList2 != null) {
			for (int i = 0; i < myplaceList2.size(); i++) {
				myplaceList.add(myplaceList2.get(i));
			}
			myplaceList2.clear();
		}

		return myplaceList;
	}
	
	public static ArrayList<SpotPlace> parseSpotsInfoOriginal(ArrayList<Map<String, String>> placetypelist) {
		// Keeps places from the main spot file whose tour type, as a string, is a key in any of
		// the maps. A type present in two maps adds the place twice; type 2 keyed in both maps
		// gives two copies.
		ArrayList<SpotPlace> DisplaySpot = new ArrayList<SpotPlace>();
		// 从原来Spot中读取

		List<SpotPlace> placelist = FileHandler.parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+ DefinitionAdv.SUMMERPALACE_SPOT_FILE);

		if (placelist != null) {
			for (int i = 0; i < placelist.size(); i++) {
				for (int j = 0; j < placetypelist.size(); j++) {
					if (placetypelist.get(j).containsKey(
							placelist.get(i).getTourType() + "")) {
						DisplaySpot.add(placelist.get(i));
					}
				}
			}
			placelist.clear();
		}
		return DisplaySpot;
	}
	
	public static File getUnFile(String filename) {
		// Decrypts filename into temp.dat, converts it from GB2312 to UTF-8 into temp1.dat, and
		// returns the second file. Every call targets the same two fixed names under the temp
		// path.
		String strPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.dat"; // 解密到临时文件
		String strPath2 = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp1.dat"; // 转码到

		XMEnDecrypt.XMDecryptFile(filename, strPath);

		FileUtil.convFile(strPath, "GB2312", strPath2, "UTF-8");

		File xmlFile = new File(strPath2);
		return xmlFile;
	}
	
	/**
	 * 解析导航文件
	 */
	public static ArrayList<SpotGuide> parseGuidesInfo(String guidefilename) {
		// Parses a plain XML file with DOM. Each guide element becomes one SpotGuide, filled from
		// its direct children name, file, note, thumb and author; other children, such as
		// whitespace text, are ignored. An exception returns the guides built before it.
		File xmlFile = new File(guidefilename);
		ArrayList<SpotGuide> currentlist = new ArrayList<SpotGuide>();
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(xmlFile);

			NodeList nodeList = dom.getElementsByTagName("guide");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);

				SpotGuide currentguide = new SpotGuide();

				NodeList contentlist = node.getChildNodes();

				for (int k = 0; k < contentlist.getLength(); k++) {
					Node tmpnode = contentlist.item(k);

					if (tmpnode.getNodeName().equals("name"))
						currentguide.setName(tmpnode.getFirstChild()
								.getNodeValue());
					else if (tmpnode.getNodeName().equals("file")) {
						currentguide.setFile(tmpnode.getFirstChild()
								.getNodeValue());
					} else if (tmpnode.getNodeName().equals("note")) {
						currentguide.setNote(tmpnode.getFirstChild()
								.getNodeValue());
					} else if (tmpnode.getNodeName().equals("thumb")) {
						currentguide.setThumb(tmpnode.getFirstChild()
								.getNodeValue());
					} else if (tmpnode.getNodeName().equals("author")) {
						currentguide.setAuthor(tmpnode.getFirstChild()
								.getNodeValue());
					}
				}

				currentlist.add(currentguide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currentlist;
	}
	
	/**
	 * 读取未加密文件的全部内容
	 */
	public static String getFileContentNoDecrypt(String filename) {
		// Reads the file in one read sized by available() and decodes it with the platform default
		// charset. Any exception, including a missing file, returns "".
		FileInputStream filein = null;
		try {
			File file = new File(filename);
			filein = new FileInputStream(file);
			byte bytes[] = new byte[(int) filein.available()];

			filein.read(bytes);
			String cmd = new String(bytes);
			return cmd;
		} catch (FileNotFoundException ex) {

		} catch (Exception e) {

		} finally {
			if (filein != null) {
				try {
					filein.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}
	
	/**
	 * 读取并解密文件的全部内容
	 */
	public static String getFileContent(String filename) {
		// Same as getFileContentNoDecrypt, but the raw bytes pass through
		// XMEnDecrypt.XMDecryptString before decoding.
		FileInputStream filein = null;
		try {
			File file = new File(filename);
			filein = new FileInputStream(file);
			byte bytes[] = new byte[(int) filein.available()];

			filein.read(bytes);
			bytes = XMEnDecrypt.XMDecryptString(bytes);
			String cmd = new String(bytes);
			return cmd;
		} catch (FileNotFoundException ex) {

		} catch (Exception e) {

		} finally {
			if (filein != null) {
				try {
					filein.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}
	
	public static Matcher RegMatchSplit(String text, String pattern) {
		// Compiles the pattern case-insensitively and in multiline mode, so ^ and $ match at each
		// line boundary; the caller drives find() on the returned Matcher.
		Pattern splitPattern = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		return splitPattern.matcher(text);
	}
	
	public static List<AlikeMarkerObject> parseAlikeInfo(String path) {
		// Returns an empty list, never null, when decryption or SAX parsing fails; on success it
		// copies the handler's spot group objects into a new list.
		List<AlikeMarkerObject> tmpAlikeGlobalList = new ArrayList<AlikeMarkerObject>();
		InputStream inputstream = null;
		inputstream = XMEnDecrypt.XMDecrypt(path);
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();  
			SpotGroupSaxHandler spotGroupSaxHandler = new SpotGroupSaxHandler(); 
			parser.parse(inputstream, spotGroupSaxHandler); 
			tmpAlikeGlobalList.addAll(spotGroupSaxHandler.getAlikeMarkerObjectList());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (Exception e) {
				}
			}
		}
		return tmpAlikeGlobalList;
	}
	
	public static List<Route> parseRoutesInfoNew(String filename) {
		// Unlike parseAlikeInfo, this returns null on failure. The return inside try still passes
		// through finally, so the stream is closed before the routes are handed back.
		InputStream in = null;
		in = XMEnDecrypt.XMDecrypt(filename);
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			RouterSaxHandler handler = new RouterSaxHandler();
			parser.parse(in, handler);
			return handler.getRouterNew();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;

	}
	
	/***
	 * 添加xml格式，<strTag>body</strTag>
	 */
	public static String addXML(String strTag, String body) {
		// addXML("name", "Gate") gives "<name>Gate</name>" followed by CRLF; the body is inserted
		// without escaping.
		return "<" + strTag + ">" + body + "</" + strTag + ">\r\n";
	}
	
	/**
	 * 添加XML，在</spots>以前
	 * 
	 * @param body
	 *            务必包括额外的格式化代码 \r\n \t 等
	 */
	public static void addXML(String strFile, String body, String strEncode) {
		// Inserts body before the trailing "</Spots>\r\n" of a plaintext file by byte arithmetic,
		// not by parsing, so the file must end with exactly those ten bytes.
		GenUtil.print(TAG, "strFile = " + strFile);
		GenUtil.print(TAG, "strBody = " + body);
		File fileTmp = null;

		fileTmp = new File(strFile);

		// A missing file is created whole as a Spots root around body, written as UTF-8.
		if (fileTmp.exists() == false) { // 不存在则创建
			try {
				FileUtil.createFile(fileTmp.getAbsolutePath(), "<Spots>\r\n" + body + "</Spots>\r\n", "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		RandomAccessFile rFile = null;
		try {
			rFile = new RandomAccessFile(strFile, "rw");

			long lngOffset = rFile.length(); // 文件指针

			// An empty existing file is left unchanged, since there is no closing tag to back
			// over.
			if (lngOffset > 0) {
				String strEndSpots = "</Spots>\r\n";
				byte btEndSpots[] = strEndSpots.getBytes("UTF-8");
				// A 100-byte file gives offset 90. The body and a new closing tag overwrite from
				// there, so the file grows by the body's byte length.
				lngOffset = lngOffset - btEndSpots.length; // 回退到</spots>以前
				rFile.seek(lngOffset);
				rFile.write(body.getBytes("UTF-8"));
				rFile.write(btEndSpots);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rFile != null) {
				try {
					rFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	/***
	 * 添加XML，在</spots>以前
	 * 
	 * @param body
	 *            务必包含格式，如 \tab \r\n
	 */
	public static void addXMLEncypt(String strFile, String body,
			String strEncode) {
		// Same insertion as addXML, but the bytes on disk are stored with the high and low four
		// bits of each byte swapped, for both a new file and an appended body.
		RandomAccessFile rFile = null;

		// 如果还未创建该文件则创建。.
		if (new File(strFile).exists() == false) {
			FileOutputStream fileOut = null;
			try {
				String strTmp = "<Spots>\r\n" + body + "</Spots>\r\n";

				// 每个字节高低四位互换
				byte btTmp[] = strTmp.getBytes("UTF-8");
				// Swaps the two halves of each byte, so 0x3C becomes 0xC3; applying the same swap
				// again restores the original byte.
				for (int i = 0; i < btTmp.length; i++) {
					int byteA = btTmp[i];

					int b1 = (byteA & 0xf) << 4;
					int b2 = (byteA & 0xf0) >> 4 & 0xf;
					int b = b1 | b2;

					btTmp[i] = (byte) b;
				}

				fileOut = new FileOutputStream(new File(strFile));
				BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);

				bufOut.write(btTmp);

				bufOut.flush();
				bufOut.close();

			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return;
		}

		try {
			rFile = new RandomAccessFile(strFile, "rw");
			long lngOffset = rFile.length(); // 文件指针

			if (lngOffset > 0) {
				String strEndSpots = "</Spots>\r\n";
				byte btEndSpots[] = strEndSpots.getBytes("UTF-8");
				// The swap works byte by byte and keeps the length, so the stored closing tag
				// still fills the last ten bytes. The swapped body and a swapped closing tag
				// overwrite from there.
				lngOffset = lngOffset - btEndSpots.length; // 回退到</spots>以前
				rFile.seek(lngOffset);

				// 处理
				byte btTmp[] = (body + strEndSpots).getBytes("UTF-8");
				for (int i = 0; i < btTmp.length; i++) {
					int byteA = btTmp[i];

					int b1 = (byteA & 0xf) << 4;
					int b2 = (byteA & 0xf0) >> 4 & 0xf;
					int b = b1 | b2;

					btTmp[i] = (byte) b;
				}

				rFile.write(btTmp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rFile != null) {
				try {
					rFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Reports whether FileUtil.createFile finished without throwing; any exception gives false.
	 */
	public synchronized static boolean saveFile(String strFileName, String strBuf, String strEncode) {
		try {
			FileUtil.createFile(strFileName, strBuf, strEncode);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public synchronized static boolean saveEncryptFile(String strFPath,
			String strBody, String strEncode) {
		// 1 先生成明文

		GenUtil.print(TAG, " saveEncryptFile strFPath = " + strFPath);
		GenUtil.print(TAG, " strBody = " + strBody);
		GenUtil.print(TAG, " strEncode = " + strEncode);
		// Plaintext goes to strFPath plus ".tmp" first; XMEncryptFile then writes the encrypted
		// form to strFPath. A failure in either step returns false.
		String strFPathTmp = strFPath + ".tmp";
		boolean bIsSucess = FileHandler.saveFile(strFPathTmp, strBody, strEncode);
		if (bIsSucess == false)
			return false;
		// 2 再加密文件
		bIsSucess = XMEnDecrypt.XMEncryptFile(strFPathTmp, strFPath);

		if (bIsSucess == false)
			return false;

		return true;

	}

	/**
	 * 添加XML，在结束节点strEndNode以前
	 */
	public static void appendXMLNodeFromEnd(String strFile, String body,
			String strEncode, String strEndNode) {
		// General form of addXML. It backs up by the byte length of strEndNode in strEncode, then
		// rewrites body and strEndNode; "</List>" in UTF-8 backs up 7 bytes. A missing file is
		// created empty by mode "rw" and left empty, because its length is zero.
		RandomAccessFile rFile = null;
		try {
			rFile = new RandomAccessFile(strFile, "rw");
			long lngOffset = rFile.length(); // 文件指针

			if (lngOffset > 0) {
				String strEndSpots = strEndNode;
				byte btEndSpots[] = strEndSpots.getBytes(strEncode);
				lngOffset = lngOffset - btEndSpots.length; // 回退到结束节点以前
				rFile.seek(lngOffset);
				rFile.write(body.getBytes(strEncode));
				rFile.write(btEndSpots);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rFile != null) {
				try {
					rFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
}
