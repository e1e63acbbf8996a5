/*
 * Exercises each library area once, printing a config value, an XOR round trip, parsed and
 * rewritten JSON, and, if a URL argument is given, a GET response.
 */
import com.quadeno.wmb.lib.config.Config;
import com.quadeno.wmb.lib.crypt.XorCipher;
import com.quadeno.wmb.lib.http.HTTPRequest;
import com.quadeno.wmb.lib.json.JSONArray;

public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println("app.name: " + Config.getProperty("app.name"));

        String encrypted = XorCipher.XOREncrypt("hello", "key");
        System.out.println("XOR: " + encrypted + " -> " + XorCipher.XORDecrypt(encrypted, "key"));

        JSONArray items = JSONArray.parse("[{\"city\":\"Malm\u00f6\",\"tags\":[1,2]}]");
        System.out.println("first object: " + items.getJSONObject(0));
        // The array holds one element, so index 1 is padded with null before "last" lands at 2.
        items.put(2, "last");
        System.out.println("JSON: " + items.toJSONString());

        if (args.length > 0) {
            System.out.println(HTTPRequest.sendGetRequest(args[0], ""));
        }
    }
}
