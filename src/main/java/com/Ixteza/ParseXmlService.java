/*
 * Fetches an XML update descriptor over HTTP and turns it into a list of string maps.
 * getUpdateInfo sends a GET request and, on status 200, passes the response stream to parseXml.
 * parseXml builds a DOM tree and reads the root's element children, collecting each one's id
 * attribute and the text of its version, name and url children into a single map.
 */
package com.Ixteza;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseXmlService {
	public List<HashMap<String,String>> getUpdateInfo() throws Exception {
		String path = "http://updates.example:10002/httpupdate/updatefile/app/update.xml";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Only the connect timeout of 3000 ms is set; no read timeout is set, so reading the
		// response can block.
		conn.setConnectTimeout(3000);
		conn.setRequestMethod("GET");
		// Any status other than 200 returns null, so callers must check for null.
		if(conn.getResponseCode() == 200){
			InputStream is = conn.getInputStream();
			List<HashMap<String,String>> updates = parseXml(is);
			is.close();
			conn.disconnect();
			// get(0) relies on parseXml always adding one map; a key that was never found prints
			// as null.
			System.out.println(updates.get(0).get("name")+"======================================");
			System.out.println(updates.get(0).get("version")+"======================================");
			System.out.println(updates.get(0).get("url")+"======================================");

			return updates;
		}
		return null;
	}
	/**
	 * 解析xml文件
	 * @param inStream 要解析的xml文件输入流
	 * @return 解析结果
	 */
	public List<HashMap<String,String>> parseXml(InputStream inStream) throws Exception{
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// 不加载外部实体
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList updates = root.getChildNodes();
		if(updates != null){
			// One map is created before the loop and shared by every element child, so a later
			// child's id, version, name or url overwrites an earlier one's, and the list ends up
			// holding exactly one map.
			HashMap<String,String> hashMap = new HashMap<String,String>();
			for(int i=0;i<updates.getLength();i++){
				Node update = updates.item(i);
				if(update.getNodeType() == Node.ELEMENT_NODE){
					// An element child without an id attribute makes getNamedItem return null, and
					// this line then throws.
					String id = update.getAttributes().getNamedItem("id").getNodeValue();
					System.out.println("+++++++id++++++"+id);
					hashMap.put("id", id);
					Node childNode=update.getFirstChild();
					for(;childNode!=null;childNode=childNode.getNextSibling()){
						if(childNode.getNodeType()==Node.ELEMENT_NODE){
							if(childNode.getNodeName().equals("version")){
								// Reads only the first child node's value, so an element with no
								// content throws here.
								String version= childNode.getFirstChild().getNodeValue();
								System.out.println("+++++++版本号++++++"+version);
								hashMap.put("version", version);
							}
							if(childNode.getNodeName().equals("name")){
								String name = childNode.getFirstChild().getNodeValue();
								System.out.println("+++++软件名称++++++++"+name);
								hashMap.put("name", name);
							}
							if(childNode.getNodeName().equals("url")){
								String url = childNode.getFirstChild().getNodeValue();
								System.out.println("++++++下载地址+++++++"+url);
								hashMap.put("url", url);
							}
							
						}
					}
				}
			}
			list.add(hashMap);
		}
		
		return list;
	}
}
