/*
 * Turns a search response body into a flat list of InfoListEntity. A response carrying both
 * "modecode" and "message" is treated as a server notice: the message is toasted and nothing is
 * parsed. Otherwise each object in "resource" contributes its resourceid and resname to one entity
 * per item in its "resourcetitle" array. Missing fields fall back to defaults. Any parsing
 * exception is printed and the entities collected up to that point are returned.
 */
package com.eldero.android.product.base.search.control;

import android.content.Context;

import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultParser {
	private Context context;
	
	public SearchResultParser(Context context){
		this.context=context;
	}
	public ArrayList<InfoListEntity> parseResults(String result){
		
		ArrayList<InfoListEntity> allEntities = new ArrayList<InfoListEntity>();
		try {
			JSONObject allInfo = new JSONObject(result);
			// isNull is true for a missing key as well as an explicit JSON null, so the notice
			// branch needs both keys present with non-null values.
			if (!allInfo.isNull("modecode") && !allInfo.isNull("message")) {
				ToastHelper.getInstance()
						.showToast(allInfo.getString("message"), context);
			} else {
				if (!allInfo.isNull("resource")) {
					JSONArray resourceArray = allInfo
							.optJSONArray("resource");
					if (resourceArray != null && resourceArray.length() > 0) {
						for (int i = 0; i < resourceArray.length(); i++) {
							// Each element is re-parsed from its string form. An element that is
							// not an object throws, and parsing stops with the entities gathered
							// so far.
							JSONObject resourceObject = new JSONObject(
									resourceArray.get(i).toString());

							String resourceId = resourceObject.optString(
									"resourceid", "");
							String resourceTitle = resourceObject.optString(
									"resname", "");
							JSONArray titleArray = (JSONArray) resourceObject
									.optJSONArray("resourcetitle");

							// A resource with no "resourcetitle" array, or an empty one, adds no
							// entities at all, even though it has an id and name.
							if (titleArray != null && titleArray.length() > 0) {

								for (int j = 0; j < titleArray.length(); j++) {
									InfoListEntity entity = new InfoListEntity();
									JSONObject itemObject = new JSONObject(
											titleArray.get(j).toString());
									// Every parsed entity gets the mack value "c", and each
									// carries its parent resource's id and name.
									entity.setMack("c");
									entity.setResourceId(resourceId);
									entity.setResName(resourceTitle);
									entity.setInfoId(itemObject.optString(
											"titleid", ""));
									entity.setInfotitle(itemObject
											.optString("titletext", ""));
									// All spaces are stripped from the subtitle, for example "a b
									// c" becomes "abc".
									entity.setTitleSubtext(itemObject
											.optString("titlesubtext", "").replaceAll(" ", ""));
									entity.setTime(itemObject.optString("time",
											""));
									entity.setSource(itemObject.optString(
											"source", ""));
									entity.setOrderId(itemObject.optInt(
											"orderid", 0));
									// The first and every later "_source" in the image URL becomes
									// "_middle", for example "p_source.jpg" becomes
									// "p_middle.jpg". A missing URL stays "".
									entity.setImageurl(itemObject.optString(
											"imageurl", "").replaceAll("_source", "_middle"));
									entity.setUrl(itemObject.optString("url", ""));
									entity.setTopId(itemObject.optInt("topid", 0));
									entity.setPoiLocation(itemObject.optString(
											"poilocation", ""));
									entity.setPoitype(itemObject.optString(
											"poitype", ""));
									entity.setAddress(itemObject.optString(
											"address", ""));
									entity.setInfoType(itemObject.optString(
											"infotype", ""));
									entity.setListType(itemObject.optString(
											"listtype", ""));
									entity.setZtid(itemObject.optString("ztid",
											""));
									entity.setZname(itemObject.optString(
											"zname", ""));
									entity.setCommentcount(itemObject.optInt(
											"commentcount", 0));
									// iscomment defaults to 1 when absent, while the other integer
									// fields default to 0.
									entity.setIscomment(itemObject.optInt(
											"iscomment", 1));
									entity.setAudiotime(itemObject.optString(
											"audiotime", ""));
									entity.setAudiourl(itemObject.optString(
											"audiourl", ""));
									entity.setTagname(itemObject.optString(
											"tagname", ""));
									entity.setTagcolor(itemObject.optString(
											"tagcolor", ""));
									//添加发布单位，发布时间，文号
									entity.setFwdw(itemObject
											.optString("fwdw", ""));
									entity.setFwsj(itemObject
											.optString("fwsj", ""));
									entity.setWh(itemObject
									.optString("wh", ""));
									allEntities.add(entity);
								}

							}
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null. Callers get an empty list for a notice, a malformed body or no resources.
		return allEntities;
	}

}
