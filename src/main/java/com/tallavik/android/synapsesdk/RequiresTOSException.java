/*
 * Signals that terms of service must be accepted, keeping the session token and scope needed to
 * continue. The constructor reads the body as JSON and falls back to XML only when JSON handling
 * throws.
 */
package com.tallavik.android.synapsesdk;

import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RequiresTOSException extends Exception {



    public String tosOauth2session_token;
    public String tosScope;


    public RequiresTOSException(String rawResponse){
        super(rawResponse);

        try {
            final JSONObject jsonObject = new JSONObject(rawResponse);
            // getString throws when session_token is absent, which sends even well-formed JSON
            // down the XML path with the token left null.
            tosOauth2session_token = jsonObject.getString("session_token");
            if (jsonObject.has("tos_scope")){
                tosScope = jsonObject.getString("tos_scope");
            }
        }catch (JSONException e){
            SAXBuilder builder = new SAXBuilder();
            // Never resolve external entities referenced by the response
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Any XML failure, including a missing Tos or scope element, is swallowed and leaves
            // tosScope null; this path never sets the token.
            try {
                Document d = builder.build(new StringReader(rawResponse));
                Element root = d.getRootElement();
                tosScope = root.getChild("Tos").getChild("scope").getText();
            }catch (Exception ee){}
        }

    }
}
