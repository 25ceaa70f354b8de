/*
 * Holds one ad as Gson parses it from JSON keys such as "ID" and "Type", keeping type and screen
 * as raw ints and turning them into enum constants on request.
 */
package com.ee.jaldatix.core.dto.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdDTO implements Serializable {

    @SerializedName("ID")
    public int Id;

    @SerializedName("Type")
    public int TypeINT;

    @SerializedName("Link")
    public String Link;

    @SerializedName("Position")
    public int Position;

    @SerializedName("Screen")
    public int ScreenINT;

    @SerializedName("Priority")
    public int Priority;

    @SerializedName("FilterStoreID")
    public int FilterStoreID;

    @SerializedName("Content")
    public String Content;

    @SerializedName("MaxFrequency")
    public int MaxFrequency;

    public AdDTO()
    {}
    public enum Adtype {

        @SerializedName("0")
        Image,
        @SerializedName("1")
        Video,
        @SerializedName("2")
        Animated,
        @SerializedName("3")
        Html,
        @SerializedName("4")
        Url
    }

    public enum AdScreen {
        @SerializedName("0")
        Articles,
        @SerializedName("1")
        Magazines,
        @SerializedName("2")
        Splash,
        @SerializedName("3")
        AllMagazines,
        @SerializedName("4")
        ArticleMessage
    }

    public Adtype getType()
    {
        return Adtype.values()[TypeINT];
    }

    /**
     * Same ordinal lookup for the screen: ScreenINT 2 gives Splash.
     */
    public AdScreen getScreen()
    {
        return AdScreen.values()[ScreenINT];
    }

}
