/*
 * Serializable group of contacts with a title t, an id class_a and a list of Contact objects. The
 * static constructStatuses turns a response string into these groups. It walks an outer JSON array
 * of groups and, inside each group, an inner array of contact objects. Each group is built through
 * the three-argument constructor.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactList implements Serializable{

    private static final long serialVersionUID = 1L;
    public String t;
    public String class_a;
    public List<Contact> list;

    public ContactList(JSONObject json) throws Exception {
        constructJson(json);
    }

    /**
     * The title argument is stored in t. The list is stored as given, so later changes by the
     * caller show up in this object.
     */
    public ContactList(String title, String class_a, List<Contact> list) {
        super();
        this.t = title;
        this.list = list;
        this.class_a = class_a;
    }

    public ContactList() throws Exception {

    }

    public ContactList(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        constructJson(jsonObject);
    }


    private void constructJson(JSONObject jsonObject) {
    }


    /**
     * Returns a new list on every call and never returns null. A null or empty input, or a result
     * code other than 0, gives an empty list.
     */
    public static List<ContactList> constructStatuses(String result) {
        List<ContactList> list = new ArrayList<ContactList>();
        if (result != null && !result.equals("")) {
            JSONObject jsonObject = null;
            JSONObject jaJsonObject1 = null;
            try {
                jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("result");
                if (status == 0) {
                    // The group array is read as text and parsed again into a JSONArray; each
                    // group's contact array is handled the same way.
                    String bodys = jsonObject.getString("list");
                    JSONArray _jsonArray = new JSONArray(bodys);
                    int j1 = _jsonArray.length();
                    for (int i = 0; i < j1; i++) {
                        List<Contact> listContact = new ArrayList<Contact>();
                        jaJsonObject1 = new JSONObject(_jsonArray.get(i).toString());
                        String title = jaJsonObject1.getString("t");
                        String class_a = jaJsonObject1.getString("id");

                        String point1 = jaJsonObject1.getString("list");
                        JSONArray _jsonArray1 = new JSONArray(point1);
                        // A group whose contact array is empty is dropped. With two groups of 3
                        // and 0 contacts, the result holds one ContactList of 3 contacts.
                        if (_jsonArray1.length() >= 1) {
                            int j2 = _jsonArray1.length();
                            for (int j = 0; j < j2; j++) {
                                JSONObject jaJsonObject11 = new JSONObject(_jsonArray1.get(j).toString());
                                String name = jaJsonObject11.getString("n");
                                String id = jaJsonObject11.getString("i");
                                Contact point2 = new Contact(name, id);
                                listContact.add(point2);
                            }
                            ContactList contactList = new ContactList(title, class_a, listContact);
                            list.add(contactList);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException, such as a missing "t", "id", "n" or "i" key, ends parsing. The
                // groups added before it are still returned.
                e.printStackTrace();
            }
        }
        return list;
    }
}
