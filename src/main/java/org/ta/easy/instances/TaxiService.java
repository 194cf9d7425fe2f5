package org.ta.easy.instances;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.utils.base.ServicesTable;

/**
 * One entry of the server's taxi_list: the values that the services table stores for a service.
 */
public class TaxiService {
	public final long id;
	public final String protocol;
	public final String ip;
	public final String format;
	public final String detail;

	/**
	 * @throws JSONException when the entry has no srv_id
	 */
	public TaxiService(JSONObject object) throws JSONException {
		id = object.getLong(ServicesTable.Columns.ID);
		protocol = object.optString(ServicesTable.Columns.PROTOCOL);
		ip = object.optString(ServicesTable.Columns.IP);
		format = object.optString(ServicesTable.Columns.FORMAT);
		detail = object.optString(ServicesTable.Columns.DETAIL);
	}
}
