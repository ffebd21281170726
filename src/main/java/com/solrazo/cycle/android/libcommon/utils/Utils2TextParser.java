/*
 * Turns a small XML markup string into styled text for a TextView. A pull parser walks the events
 * in order. A start "attr" tag loads a font scale, a color and a bold flag into local state. Each
 * text event appends its characters and spans that state over just the appended range, and an end
 * "attr" tag clears the state. Any exception, such as from bad XML, an unparseable font number or
 * an unknown color, makes the method return the raw input string instead of styled text.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class Utils2TextParser {
    /**
     * textSize is the base size in dp, and a font attribute scales it. With textSize 14 and
     * font="1.5", the text gets an AbsoluteSizeSpan of (int) 21 dp; without a font attribute it
     * gets 14.
     */
    public static CharSequence parseXMLText(String xmlText, int textSize) {
        CharSequence result = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new ByteArrayInputStream(xmlText.getBytes()), "UTF-8");
            int event;
            String color = null;
            float relativeFontSize = -1;
            boolean isBold = false;
            result = new SpannableStringBuilder();
            // start marks where the next text run begins in the builder, and end holds the length
            // of the current run. Each span covers start to start + end, and then start advances.
            int start = 0;
            int end = 0;
            for (event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
                switch (event) {
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("attr")) {
                            isBold = false;
                            color = null;
                            relativeFontSize = -1;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        // Only non-empty attributes overwrite the state, so a nested attr tag
                        // keeps the outer values it does not set. Bold is turned on only by the
                        // value "1".
                        if (xmlPullParser.getName().equals("attr")) {
                            String font = xmlPullParser.getAttributeValue(null, "font");
                            if (!TextUtils.isEmpty(font)) {
                                relativeFontSize = Float.valueOf(font);
                            }
                            String colorStr = xmlPullParser.getAttributeValue(null, "color");
                            if (!TextUtils.isEmpty(colorStr)) {
                                color = colorStr;
                            }
                            String bold = xmlPullParser.getAttributeValue(null, "bold");
                            if (!TextUtils.isEmpty(bold)) {
                                if (bold.equals("1")) {
                                    isBold = true;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = xmlPullParser.getText();
                        if (!TextUtils.isEmpty(text)) {
                            end = text.length();
                            ((SpannableStringBuilder) result).append(text);
                            if (color != null) {
                                ((SpannableStringBuilder) result).setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // Every text run gets a size span, so text outside any attr tag still
                            // takes the base textSize.
                            if (relativeFontSize != -1) {
                                ((SpannableStringBuilder) result).setSpan(new AbsoluteSizeSpan((int) (textSize * relativeFontSize), true), start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                ((SpannableStringBuilder) result).setSpan(new AbsoluteSizeSpan(textSize, true), start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            if (isBold) {
                                ((SpannableStringBuilder) result).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // Advancing by the appended length keeps later spans from reaching
                            // back over earlier runs.
                            start += end;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // For a null input the getBytes call fails, so null is returned here.
            result = xmlText;
        }
        return result;
    }
}
