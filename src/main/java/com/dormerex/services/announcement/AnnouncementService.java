/*
 * Declares the announcement lookup: an app's announcements after a last-modified value, plus the
 * service version and path segment.
 */
package com.dormerex.services.announcement;

import com.dormerex.model.Announcement;

import java.util.List;

public interface AnnouncementService {
	
	public static final String SERVICE_VERSION = "v1";
	
	public static final String SERVICE_VERSION_1 = "v1";

	public static final String API_PATH_ANNOUNCEMENT = "announcements";
	
	List<Announcement> getAnnouncements(String appID, long lastModified);
}
