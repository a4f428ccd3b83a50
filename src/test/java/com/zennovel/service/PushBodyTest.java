/*
 * Checks how push bodies are decoded. The app's Base64 undoes the text, ZipUtil gunzips the bytes,
 * and the shared Gson parses the JSON into a MyMessage, the same chain the listener uses. One test
 * feeds a fixed body and checks its id, its type and its string content. The other builds a body
 * whose content is an object and turns that content into a UserDTO.
 */
package com.zennovel.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.Base64;
import com.zennovel.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A push body is Base64 of GZIP of the UTF-8 JSON of a MyMessage (api.md 6.2), decoded as
 * MessageListener does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBodyTest {

	private static MyMessage decode(String body) throws Exception {
		return GsonFactory.getGsonInstance().fromJson(ZipUtil.uncompress(Base64.decode(body)), MyMessage.class);
	}

	@Test
	public void decodesTheWorkedExample() throws Exception {
		MyMessage message = decode("H4sIAAAAAAACAzXMyw3CMAwA0F18riU7zbcbcOLCAo5jIyFRkJoLQuwOFwZ47w13Ow652mnABmmE"
				+ "np0MWVkw9mrYJDGuzh5G0SZMsPzJ5fU02NoC+tin7fPcb6bz11AnzcqGdRTD6FlQuAfUdURLnqlwhc8X1mO17nsAAAA=");
		assertEquals("5d2b6f0e-1c1a-4b8e-9a51-3f1f2d7c9a10", message.getMessageId());
		assertEquals(9, message.getMessageType());
		assertEquals("0b0c6c1e-8d7e-4f6a-a1b2-c3d4e5f60718", message.getContentObject().toString());
	}

	@Test
	public void objectContentBecomesUserDTO() throws Exception {
		String json = "{\"messageId\":\"m1\",\"messageType\":4,\"contentObject\":"
				+ "{\"uid\":10002,\"nickname\":\"\u7238\u7238\",\"fid\":501}}";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(json.getBytes("UTF-8"));
		gzip.close();
		// NO_WRAP gives Base64 without line breaks.
		MyMessage message = decode(android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP));
		assertEquals(4, message.getMessageType());
		Gson gson = GsonFactory.getGsonInstance();
		// The content is parsed with no target type, so it is written back to JSON and parsed
		// again as a UserDTO.
		UserDTO user = gson.fromJson(gson.toJson(message.getContentObject()), UserDTO.class);
		assertEquals(10002L, user.getUid());
		assertEquals(501L, user.getFid());
		// The non-ASCII nickname survives the round trip through UTF-8, gzip and Base64.
		assertEquals("\u7238\u7238", user.getNickname());
	}
}
