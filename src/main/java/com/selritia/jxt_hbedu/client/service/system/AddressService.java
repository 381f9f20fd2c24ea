/*
 * Reads the bundled address.xml asset and turns each Sys element into an Address with a name,
 * address and port. getAddressList is the only public entry point, and it passes the fixed file
 * name to the private parser. The parser builds a DOM tree from the asset stream, using the
 * Context passed to the constructor. Any failure is printed, and the method returns the addresses
 * collected up to that point, possibly an empty list.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.content.Context;

import com.selritia.jxt_hbedu.client.datamodel.system.Address;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddressService {

	private Context context;

	public AddressService(Context context) {
		this.context = context;
	}

	public List<Address> getAddressList() {
		return getAddressFromXml("address.xml");
	}

	private List<Address> getAddressFromXml(String fileName) {
		List<Address> addresses = new ArrayList<Address>();
		InputStream inputStream = null;
		// 创建一个解析xml的工厂对象
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 创建一个解析xml的对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 获取xml资源
			inputStream = context.getResources().getAssets().open(fileName);
			// 解析xml文档，将xml文档转换为document对象
			Document document = builder.parse(inputStream);
			// 获得根节点
			Element element = document.getDocumentElement();
			// 获得根节点下名称为Sys的所有节点
			NodeList nodeList = element.getElementsByTagName("Sys");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Address item = new Address();
				Element subElement = (Element) nodeList.item(i);
				item.setName(subElement.getAttribute("name"));
				item.setAddress(subElement.getAttribute("address"));
				// The port attribute must hold a decimal integer; a missing attribute reads as an
				// empty string, parseInt throws, and the loop stops with the earlier entries kept.
				item.setPort(Integer.parseInt(subElement.getAttribute("port")));
				addresses.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If the asset could not be opened, inputStream is still null here; the exception from
			// close is then ignored by the empty catch, and the list is returned anyway.
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return addresses;

	}

}
