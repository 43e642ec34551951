/*
 * Each test makes the open VR page send a share entity over the bridge, then shows or taps the
 * sheet and checks what Host prints. The JSON constants are sheet items of different kinds, and
 * setUp registers the page's ev listener so click_share events raised by taps appear as javascript
 * loads. Cases cover item order, WeChat installed or not, the copy item and items handed to the
 * host.
 */
package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calroto.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The SDK's share sheet for a Java host, through the page's bridge and the sheet's views. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String ICON = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4ZumGFTEMLQkAB9VZQdrTxMwAAAAASUVORK5CYII=";
    private static final String MINI = "{'miniprogramType':1,'userName':'gh_a','path':'p/a','title':'T','hdImageData':'{server}/t.png',"
            + "'url':'https://e.com/m','iconName':'mini','iconUrl':'{server}/i.png'}";
    /**
     * In Java source this extraData is a string holding escaped JSON, so after share swaps quotes
     * it stays a string, which reaches the host as the text {"k":1}.
     */
    private static final String HANDLED = "{'iconName':'own','iconBase64String':'" + ICON + "','extraData':'{\\'k\\':1}'}";
    private static final String WEB = "{'title':'W','hdImageData':'" + ICON + "','url':'https://e.com/w','iconName':'web'}";
    private static final String FRIEND = "{'title':'F','hdImageData':'" + ICON + "','url':'https://e.com/f','iconName':'friend','shareTarget':1}";
    /**
     * The event the ev listener gets when a mini program item is tapped, whether or not anything
     * is sent.
     */
    private static final String XCX = "page loads javascript:ev('{\"type\":\"click_share\",\"message\":{\"share_type\":\"xcx\"}}')";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The VR page refuses an open within 2 s of the last one, which an earlier test may have made.
        run("wait 2100",
                "javahost init {\"appId\":\"a\",\"appSecret\":\"s\",\"appScheme\":\"demo\",\"userAgent\":\"J/1\",\"userId\":\"u\",\"wxShareKey\":\"wxkey\"}",
                "javahost openVr {\"webUrl\":\"{server}/s.html\"}",
                "page finished",
                "page call callAndListen {\"actionUrl\":\"demo://common/bridgeEvent\",\"functionName\":\"ev\"}");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** The page shares the entity (JSON with ' for "); returns what the lines after it print. */
    private List<String> share(String entity, String... lines) throws Exception {
        // Quotes are swapped to double quotes and the entity URL-encoded; the encoder also turns
        // {server} into %7Bserver%7D, so that is put back for Host to replace with its server's
        // address.
        String encoded = URLEncoder.encode(entity.replace('\'', '"'), StandardCharsets.UTF_8.name()).replace("%7Bserver%7D", "{server}");
        int from = host.output.size();
        run("page call callAndBackfeed {\"actionUrl\":\"demo://common/actionShare?sharePublicEntity=" + encoded + "\",\"functionName\":\"fn\"}");
        run(lines);
        // The returned list covers only the lines added by this share and the commands after it.
        return host.output.subList(from, host.output.size());
    }

    @Test
    public void theSheetShowsTheEntitysItemsInOrder() throws Exception {
        // An entry without title, url or icon gives fn a 1 but no sheet.
        List<String> out = share("{'webpage':[{'extraData':{'k':1}}]}", "share show");
        assertTrue(out.contains("page loads javascript:fn('1')"));
        assertTrue(out.contains("share sheet none"));

        out = share("{'miniprogram':[" + MINI + "," + HANDLED + "],'webpage':[" + WEB + "],'copy':{'url':'https://e.com/c'}}", "share show");
        assertTrue(out.contains("page loads javascript:fn('1')"));
        assertTrue(out.contains("server GET /i.png"));
        // Items appear in the entity's order, the copy item under its fixed label; a fetched icon,
        // an inline one and the placeholder for none are each reported.
        assertEquals(List.of("share sheet of 5 columns", "share item 0 \"mini\" icon image 48x48", "share item 1 \"own\" icon image 8x8",
                "share item 2 \"web\" icon placeholder", "share item 3 \"复制链接\" icon placeholder"), out.subList(out.size() - 5, out.size()));
    }

    @Test
    public void withoutWeChatNothingIsSent() throws Exception {
        // Without WeChat installed a tap only warns with a toast, still raises the event and
        // closes the sheet.
        List<String> out = share("{'miniprogram':[" + MINI + "]}", "share tap mini");
        assertTrue(out.contains("toast 您还没有安装微信"));
        assertTrue(out.contains(XCX));
        assertTrue(out.contains("share sheet closed"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("wechat got")));
    }

    @Test
    public void aMiniProgramGoesToAChatAndAWebPageToTheTimelineUnlessForAFriend() throws Exception {
        run("wechat install");
        List<String> out = share("{'miniprogram':[" + MINI + "]}", "share tap 0");
        // A mini program goes to a chat scene with @app added to userName and .html to path.
        assertTrue(out.stream().anyMatch(l -> l.matches("wechat got SendMessageToWX.Req from weixin://sendreq\\?appid=wxkey scene=session"
                + " transaction=<time ms> title=T description=null thumbData=\\d+ bytes WXMiniProgramObject userName=gh_a@app"
                + " path=p/a.html miniprogramType=1 webpageUrl=https://e.com/m")));
        assertTrue(out.contains(XCX));
        assertTrue(out.contains("share sheet closed"));

        out = share("{'webpage':[" + WEB + "," + FRIEND + "]}", "share tap web");
        // A web page without shareTarget goes to the timeline; FRIEND's shareTarget of 1 sends it
        // to a chat.
        assertTrue(out.stream().anyMatch(l -> l.matches("wechat got .* scene=timeline .* title=W .*bytes WXWebpageObject webpageUrl=https://e.com/w")));
        out = share("{'webpage':[" + WEB + "," + FRIEND + "]}", "share tap friend");
        assertTrue(out.stream().anyMatch(l -> l.matches("wechat got .* scene=session .* title=F .*bytes WXWebpageObject webpageUrl=https://e.com/f")));
    }

    @Test
    public void theCopyItemCopiesTheUrl() throws Exception {
        List<String> out = share("{'copy':{'url':'https://e.com/c'}}", "share tap 复制链接");
        assertTrue(out.containsAll(List.of("clipboard https://e.com/c", "toast 链接已复制", "share sheet closed",
                "page loads javascript:ev('{\"type\":\"click_share\",\"message\":{\"share_type\":\"copy\"}}')")));

        // An empty url only shows a toast and leaves the sheet open.
        out = share("{'copy':{'url':''}}", "share tap 0");
        assertTrue(out.containsAll(List.of("toast 链接为空", "share sheet shown")));
    }

    @Test
    public void anItemWithExtraDataGoesToTheHost() throws Exception {
        run("wechat install");
        // With WeChat installed, an item with extraData still goes to the host's onShareItemClick
        // instead of WeChat.
        List<String> out = share("{'miniprogram':[" + HANDLED + "]}", "share tap own");
        assertTrue(out.contains("javahost onShareItemClick MiniProgramData shareType=1 extraData {\"k\":1}"));
        assertTrue(out.containsAll(List.of(XCX, "share sheet closed")));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("wechat got")));
    }

    @Test
    public void aCopyItemKeepsItsExtraDataThroughAParcel() {
        CopyData copy = new CopyData().setUrl("https://e.com/c");
        copy.extraData = "{\"k\":1}";
        Parcel parcel = Parcel.obtain();
        copy.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        CopyData back = CopyData.CREATOR.createFromParcel(parcel);
        assertEquals("https://e.com/c", back.getUrl());
        // The test takes isOutSideImpl on the copy read back as showing that extraData survived.
        assertTrue(back.isOutSideImpl());
    }
}
