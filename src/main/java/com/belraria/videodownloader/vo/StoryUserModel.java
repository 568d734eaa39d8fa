/*
 * Serializable holder for a story user's numeric id, username, and profile picture id and URL.
 */
package com.belraria.videodownloader.vo;

import java.io.Serializable;

public class StoryUserModel implements Serializable {

    public long id;

    public String username;

    public String profile_pic_id;

    public String profile_pic_url;

}
