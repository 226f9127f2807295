/*
 * Builds a UserProfile from a profile reply; callers read it with GetUserProfile once parsing is
 * done. ParseXml adds to the one m_profile list in place, so any items added before a failure stay
 * in it.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.UserProfile;
import com.tallavik.android.synapsesdk.UserProfileItem;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A profile reply: every element directly under User that holds text becomes one item, named
 * after the element, with its access attribute.
 */
public class UserProfileResponse extends CopResponse
{
    private final UserProfile m_profile = new UserProfile();

    @Override
    protected void ParseXml(String responseXml)
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")));
            // getElementsByTagName searches every depth, so the first User in document order is
            // used even if it is not a direct child of the root; with none, the profile stays
            // empty.
            NodeList users = document.getDocumentElement().getElementsByTagName("User");
            if (users.getLength() == 0) {
                return;
            }
            NodeList children = users.item(0).getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Only leaf elements count: one that wraps other elements is skipped, and
                // non-element nodes such as whitespace text are passed over.
                if (node instanceof Element && ((Element) node).getElementsByTagName("*").getLength() == 0) {
                    UserProfileItem item = new UserProfileItem();
                    item.Name = node.getNodeName();
                    item.Value = node.getTextContent();
                    String access = ((Element) node).getAttribute("access");
                    // An absent attribute reads as empty and leaves the access UNDEFINED.
                    if (access.length() > 0) {
                        // A value that is not an enum name, e.g. "everyone", makes valueOf throw;
                        // the catch below then ends the loop, keeping only the items already
                        // added.
                        item.Access = UserProfileItem.AccessType.valueOf(access.toUpperCase(java.util.Locale.US));
                    }
                    m_profile.GetProfileItems().add(item);
                }
            }
        } catch (Exception ex) {
            Logger.e("UserProfileResponse", "Failed to read profile", ex);
        }
    }

    public UserProfile GetUserProfile()
    {
        return m_profile;
    }
}
