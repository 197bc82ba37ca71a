package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One block of a server page: its style, a title, and its items. */
public class FormEntity {
    public NdDataConst.FormStyle style;
    public NdDataConst.AlignType alignType;
    public String title;
    /** Shown in the floating bottom view instead of the list. */
    public boolean isFloat;
    public ArrayList<StyleForm> dataItemList;

    public FormEntity() {
    }

    public FormEntity(JSONObject json) {
        style = NdDataConst.FormStyle.valueOf(json.optString("style", "BOOK_LIST"));
        title = json.optString("title", null);
        isFloat = json.optBoolean("float");
        dataItemList = new ArrayList<StyleForm>();
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            StyleForm form = style == NdDataConst.FormStyle.OPT_WIDGET_BUTTON ? new StyleForm7()
                    : style == NdDataConst.FormStyle.DETAIL_WEB ? new StyleForm8() : new StyleForm2();
            form.parse(item);
            dataItemList.add(form);
        }
    }

    /** An item of a form: its text and the href it runs when clicked. */
    public static class StyleForm {
        public String title;
        public String text;
        public String href;

        void parse(JSONObject json) {
            title = json.optString("title", null);
            text = json.optString("text", null);
            href = json.optString("href", null);
        }
    }

    /** A book item: the book's id and cover image URL. */
    public static class StyleForm2 extends StyleForm {
        public String resID;
        public String img;

        @Override
        void parse(JSONObject json) {
            super.parse(json);
            resID = json.optString("resID", null);
            img = json.optString("img", null);
        }
    }

    /** A button item. */
    public static class StyleForm7 extends StyleForm {
        public NdDataConst.MockType mockType;

        @Override
        void parse(JSONObject json) {
            super.parse(json);
            mockType = NdDataConst.MockType.valueOf(json.optString("mockType", "NONE"));
        }
    }

    /** The counts of a web detail page. */
    public static class StyleForm8 extends StyleForm {
        public int flowerNum;
        public int eggNum;
        public boolean hasFlower;
        public boolean hasEgg;
        public int oldPandaResType;

        @Override
        void parse(JSONObject json) {
            super.parse(json);
            flowerNum = json.optInt("flowerNum");
            eggNum = json.optInt("eggNum");
            hasFlower = json.optBoolean("hasFlower");
            hasEgg = json.optBoolean("hasEgg");
            oldPandaResType = json.optInt("oldPandaResType");
        }
    }

    /** A reading-history book on the shelf panel, made by the app (never parsed). */
    public static class StyleForm100 extends StyleForm {
        public String id;
        public String bookName;
        public String bookPath;
        public String coverImgPath;
        public String bookId;
        public String updateTime;
        public int percent;
        public long readTime;
        public com.qd.smreader.favorite.model.FavoriteBook historyData;
    }
}
