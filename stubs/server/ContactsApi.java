// Stand-in for the app's backend: the contacts (address book) endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.obbelor.teacher.http.HttpConstants;

/**
 * TEACHER_SELECT_STUDENT answers the teacher's classes as groups:
 * query = [{"ClassId":"11", "ClassName":"…", "ClassMemb":[member, …]}], the class's teachers
 * first, then its children. A member (numbers as numeric strings, as AddressBookGroupEntity
 * reads them) maps onto AddressBookEntity as:
 * sUserId → id, sRealName → name, sHeadUrl → url, sUserType → userType ("0" child, "1" staff),
 * sPosition → position ("0" child, "1".."4" staff role); the group's ClassId → cid and
 * ClassName → cname.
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
				for (JsonObject teacher : store.where("teachers", "classes", cid))
					members.add(member(teacher, "1", teacher.get("position").getAsString()));
				for (JsonObject child : store.where("children", "cid", cid))
					members.add(member(child, "0", "0"));
				JsonObject group = new JsonObject();
				group.addProperty("ClassId", cid);
				group.add("ClassName", c.get("cname"));
				group.add("ClassMemb", members);
				groups.add(group);
			}
			return StubServer.ok(groups);
		});
	}

	private static JsonObject member(JsonObject person, String userType, String position) {
		JsonObject member = new JsonObject();
		member.addProperty("sUserId", person.get("userid").getAsString());
		member.add("sRealName", person.get("name"));
		member.add("sHeadUrl", person.get("head"));
		member.addProperty("sUserType", userType);
		member.addProperty("sPosition", position);
		return member;
	}
}
