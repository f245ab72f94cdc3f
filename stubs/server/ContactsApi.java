// Stand-in for the app's backend: the contacts (address book) endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.obbelor.teacher.http.HttpConstants;

/**
 * TEACHER_SELECT_STUDENT answers the teacher's classes as groups of their children, whom the
 * app offers as a growth record's recipients and lists in the grouped address book:
 * query = [{"ClassId":"11", "ClassName":"…", "ClassMemb":[member, …]}]. A member (numbers as
 * numeric strings, as AddressBookGroupEntity reads them) maps onto AddressBookEntity as:
 * sUserId → id, sRealName → name, sHeadUrl → url (AddressBookGroupEntity reads no member type,
 * so every member is a child); the group's ClassId → cid and ClassName → cname.
 * ADDRESSBOOK_GROUP answers the same classes as groups whose memberIDs (teachers, then children) the
 * A-Z list then asks ADDRESSBOOK_MEMBER for; HX_USER_INFO names a teacher by IM id.
 */
final class ContactsApi {
	private ContactsApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.TEACHER_SELECT_STUDENT, r -> {
			JsonArray groups = new JsonArray();
			for (JsonObject c : store.classesOf(r.user)) {
				String cid = c.get("cid").getAsString();
				JsonArray members = new JsonArray();
				for (JsonObject child : store.where("children", "cid", cid))
					members.add(member(child));
				JsonObject group = new JsonObject();
				group.addProperty("ClassId", cid);
				group.add("ClassName", c.get("cname"));
				group.add("ClassMemb", members);
				groups.add(group);
			}
			return StubServer.ok(groups);
		});
		s.route(HttpConstants.ADDRESSBOOK_GROUP, r -> {
			JsonArray groups = new JsonArray();
			for (JsonObject c : store.classesOf(r.user)) {
				String cid = c.get("cid").getAsString();
				StringBuilder ids = new StringBuilder();
				for (JsonObject person : classMembers(store, cid))
					ids.append(ids.length() == 0 ? "" : ",").append(person.get("userid").getAsString());
				JsonObject group = new JsonObject();
				group.add("sid", store.school().get("sid"));
				group.addProperty("cid", cid);
				group.addProperty("gtype", "1");
				group.add("cname", c.get("cname"));
				group.addProperty("memberIDs", ids.toString());
				groups.add(group);
			}
			return StubServer.ok(groups);
		});
		s.route(HttpConstants.ADDRESSBOOK_MEMBER, r -> {
			JsonArray members = new JsonArray();
			for (String id : r.param("ids").split(",")) {
				JsonObject person = store.first("teachers", "userid", id);
				JsonObject child = store.first("children", "userid", id);
				if (person == null && child == null)
					continue;
				JsonObject m = new JsonObject();
				m.addProperty("id", Long.parseLong(id));
				m.add("name", (child != null ? child : person).get("name"));
				m.addProperty("userType", child != null ? 0 : 1);
				m.addProperty("position", child != null ? 0 : person.get("position").getAsInt());
				m.add("url", (child != null ? child : person).get("head"));
				m.addProperty("cid", Integer.parseInt(child != null ? child.get("cid").getAsString()
						: person.getAsJsonArray("classes").get(0).getAsString()));
				members.add(m);
			}
			return StubServer.ok(members);
		});
		// The name and head of the user with an IM id (huser), for the chat screen's title.
		s.route(HttpConstants.HX_USER_INFO, r -> {
			for (JsonElement e : store.data.getAsJsonArray("teachers")) {
				JsonObject t = e.getAsJsonObject();
				if (t.getAsJsonObject("hx").get("user").getAsString().equals(r.param("huser"))) {
					JsonObject info = new JsonObject();
					info.add("name", t.get("name"));
					info.add("hurl", t.get("head"));
					return StubServer.ok(info);
				}
			}
			return StubServer.reply(StubServer.REFUSED, "用户不存在");
		});
	}

	/** The class's teachers first, then its children. */
	private static java.util.List<JsonObject> classMembers(Store store, String cid) {
		java.util.List<JsonObject> people = store.where("teachers", "classes", cid);
		people.addAll(store.where("children", "cid", cid));
		return people;
	}

	private static JsonObject member(JsonObject child) {
		JsonObject member = new JsonObject();
		member.addProperty("sUserId", child.get("userid").getAsString());
		member.add("sRealName", child.get("name"));
		member.add("sHeadUrl", child.get("head"));
		return member;
	}
}
