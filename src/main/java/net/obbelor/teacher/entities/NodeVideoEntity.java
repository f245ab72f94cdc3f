package net.obbelor.teacher.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video point of the VIDEO_LIST reply, {result, points:[{id, name, vname}]}: id is the cloud
 * recording's file id; name is shown for on-demand video, vname for live video.
 */
public class NodeVideoEntity {
	private int id;
	private String name;
	private String vname;

	public NodeVideoEntity() {
	}

	/** An absent "points" gives an empty list. */
	public static List<NodeVideoEntity> constructStatuses(JSONObject response) throws Exception {
		List<NodeVideoEntity> list = new ArrayList<NodeVideoEntity>();
		JSONArray points = response.optJSONArray("points");
		if (points != null) {
			for (int i = 0; i < points.length(); i++) {
				JSONObject object = points.getJSONObject(i);
				NodeVideoEntity entity = new NodeVideoEntity();
				entity.id = object.optInt("id");
				entity.name = object.optString("name");
				entity.vname = object.optString("vname");
				list.add(entity);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVname() {
		return vname;
	}
}
