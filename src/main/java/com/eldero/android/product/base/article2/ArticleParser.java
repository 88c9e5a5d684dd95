/*
 * Turns a JSON reply into an ArticleContent. parseDetail reads a plain article;
 * parseDetailWithPics reads a gallery with an optional pics array of ArticlePic. Each returns a
 * new entity even on failure. A reply with a non-null modecode, or text that is not a JSON object,
 * leaves the fields null. Otherwise each field is read from its key, with "" for a missing key.
 */
package com.eldero.android.product.base.article2;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleParser {
    private Context context;

    public ArticleParser(Context context) {
        this.context = context;
    }

    //解析普通文章
    public ArticleContent parseDetail(String articleInfo) {
        ArticleContent detailEntity = new ArticleContent();
        try {
            JSONObject object = new JSONObject(articleInfo);
            // isNull is true both when the key is absent and when it holds JSON null. Only a
            // present, non-null modecode counts as an error reply, and it sets no fields.
            if (!object.isNull("modecode")) {
                String message = object.optString("message", "");
                if (message != null && !"".equals(message)) {
                }
            } else {
                // optString with "" as fallback returns "" for a missing key, so callers see empty
                // strings rather than null on a normal reply.
                detailEntity.setTitleId(object.optString("titleid", ""));
                detailEntity.setTitleText(object.optString("titletext", ""));
                detailEntity.setSubTitle(object.optString("subtitle", ""));
                detailEntity.setTime(object.optString("time", ""));
                detailEntity.setSource(object.optString("source", ""));
                detailEntity.setTitleContent(object.optString("titlecontent", ""));
                detailEntity.setTitleSubText(object.optString("titlesubtext", ""));
                detailEntity.setUrl(object.optString("url", ""));
                detailEntity.setDownUrl(object.optString("downurl", ""));

                detailEntity.setCommentNum(object.optString("commentnum", ""));
                detailEntity.setReadNum(object.optString("readnum", ""));
                detailEntity.setPoiType(object.optString("poitype", ""));
                detailEntity.setPoiLocation(object.optString("poilocation", ""));
                detailEntity.setAddress(object.optString("address", ""));
            }
        } catch (Exception e) {
            // Only the JSONObject constructor can throw here, so invalid JSON returns an entity
            // whose fields are all null.
            e.printStackTrace();
        }
        return detailEntity;
    }

    //解析大图集文章
    public ArticleContent parseDetailWithPics(String articleInfo) {
        ArticleContent detailEntity = new ArticleContent();
        try {
            JSONObject object = new JSONObject(articleInfo);
            if (!object.isNull("modecode")) {
                String message = object.optString("message", "");
                if (message != null && !"".equals(message)) {
                }
            } else {
                // Reads fewer top-level keys than parseDetail. Titlecontent and titlesubtext stay
                // null on a gallery entity.
                detailEntity.setTitleText(object.optString("titletext", ""));
                detailEntity.setTime(object.optString("time", ""));
                detailEntity.setSource(object.optString("source", ""));
                detailEntity.setUrl(object.optString("url", ""));
                detailEntity.setDownUrl(object.optString("downurl", ""));

                JSONArray array = object.optJSONArray("pics");
                // An absent or empty pics array leaves pics null rather than an empty list.
                if (array != null && array.length() > 0) {
                    ArrayList<ArticlePic> pics = new ArrayList<ArticlePic>();
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws if an element is not an object. The catch then
                        // returns the top-level fields already set but no pics, because setPics is
                        // reached only after the whole loop.
                        JSONObject picObject = array.getJSONObject(i);
                        ArticlePic pic = new ArticlePic();
                        pic.setPicUrl(picObject.optString("picurl", ""));
                        pic.setSource(picObject.optString("source", ""));
                        pic.setTime(picObject.optString("time", ""));
                        pic.setTitleId(picObject.optString("titleid", ""));
                        pic.setTitleSubText(picObject.optString("titlesubtext", ""));
                        pic.setTitleText(picObject.optString("titletext", ""));
                        pics.add(pic);
                    }
                    detailEntity.setPics(pics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailEntity;
    }
}
