/*
 * Describes a city with a code string and a list of districts, and keeps the user's chosen city in
 * app settings as JSON. getCurrentCity and setCurrentCity round-trip through the "current_city"
 * key: the setter serializes with toJSONString and the getter parses the text back with
 * parseObject. Two embedded JSON constants supply built-in city data, and the static one-argument
 * parseObject lets callers parse a City without passing the class.
 */
package com.calvidor.app.model;

import com.calvidor.app.AppConfig;
import com.calvidor.app.util.TextUtils;

import java.util.ArrayList;

public class City extends Model {
    /**
     * Latitude and longitude are kept as decimal strings, so a caller needing numbers must parse
     * them first.
     */
    public static final String SHENZHEN_LATITUDE = "22.548749";
    public static final String SHENZHEN_LONGITUDE = "113.955612";
    /**
     * Shaped exactly like a City (keys city, num, area), so City.parseObject(SHENZHEN_STRING)
     * yields one City with eight area entries, each carrying a name and a num.
     */
    public static final String SHENZHEN_STRING = " {\n" +
            "      \"city\": \"深圳\",\n" +
            "      \"num\": \"0755\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"罗湖区\",\n" +
            "          \"num\": \"440303\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"福田区\",\n" +
            "          \"num\": \"440304\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南山区\",\n" +
            "          \"num\": \"440305\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"宝安区\",\n" +
            "          \"num\": \"440306\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙岗区\",\n" +
            "          \"num\": \"440307\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"盐田区\",\n" +
            "          \"num\": \"440308\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"光明新区\",\n" +
            "          \"num\": \"440311\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙华新区\",\n" +
            "          \"num\": \"440312\"\n" +
            "        }\n" +
            "      ]\n" +
            "    }";


    /**
     * Holds three city objects, with 8, 13 and 9 areas, under a top-level "cities" array, so it
     * does not map onto City itself and must be parsed into a type that has a cities list. Its
     * first entry repeats SHENZHEN_STRING's data, so a change to that district list has to be made
     * in both constants.
     */
    public static final String SUPPORT_CITY = "{\n" +
            "  \"cities\": [\n" +
            "     {\n" +
            "      \"city\": \"深圳\",\n" +
            "      \"num\": \"0755\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"罗湖区\",\n" +
            "          \"num\": \"440303\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"福田区\",\n" +
            "          \"num\": \"440304\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南山区\",\n" +
            "          \"num\": \"440305\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"宝安区\",\n" +
            "          \"num\": \"440306\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙岗区\",\n" +
            "          \"num\": \"440307\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"盐田区\",\n" +
            "          \"num\": \"440308\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"光明新区\",\n" +
            "          \"num\": \"440311\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙华新区\",\n" +
            "          \"num\": \"440312\"\n" +
            "        }\n" +
            "      ]\n" +
            "    },\n" +
            "    {\n" +
            "      \"city\": \"武汉\",\n" +
            "      \"num\": \"027\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"江岸区\",\n" +
            "          \"num\": \"420102\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"江汉区\",\n" +
            "          \"num\": \"420103\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"硚口区\",\n" +
            "          \"num\": \"420104\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"汉阳区\",\n" +
            "          \"num\": \"420105\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"武昌区\",\n" +
            "          \"num\": \"420106\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"青山区\",\n" +
            "          \"num\": \"420107\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"洪山区\",\n" +
            "          \"num\": \"420111\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"东西湖区\",\n" +
            "          \"num\": \"420112\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"汉南区\",\n" +
            "          \"num\": \"420113\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"蔡甸区\",\n" +
            "          \"num\": \"420114\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"江夏区\",\n" +
            "          \"num\": \"420115\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"黄陂区\",\n" +
            "          \"num\": \"420116\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"新洲区\",\n" +
            "          \"num\": \"420117\"\n" +
            "        }\n" +
            "      ]\n" +
            "    },\n" +
            "    {\n" +
            "      \"city\": \"重庆\",\n" +
            "      \"num\": \"023\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"江北区\",\n" +
            "          \"num\": \"400020\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"渝中区\",\n" +
            "          \"num\": \"400015\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"渝北区\",\n" +
            "          \"num\": \"401147\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南岸区\",\n" +
            "          \"num\": \"400060\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"九龙坡区\",\n" +
            "          \"num\": \"400050\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"沙坪坝区\",\n" +
            "          \"num\": \"400030\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"北碚区\",\n" +
            "          \"num\": \"400700\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"巴南区\",\n" +
            "          \"num\": \"401320\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"大渡口区\",\n" +
            "          \"num\": \"400080\"\n" +
            "        }\n" +
            "      ]\n" +
            "    }" +
            "  ]\n" +
            "}";
    /**
     * Field names match the JSON keys used in the constants and in the stored current city, so
     * renaming one breaks parsing of that data.
     */
    private String city;
    private String num;
    /* 区域列表 */
    private ArrayList<District> area;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * num is kept as text, so codes with a leading zero in the constants, such as "0755", keep
     * that zero.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * Returns the live list, so a caller's edits change this City; on a City made with new City()
     * it is null until setArea runs.
     */
    public ArrayList<District> getArea() {
        return area;
    }

    public void setArea(ArrayList<District> area) {
        this.area = area;
    }

    /**
     * When nothing, or an empty string, is stored, it returns a new City whose fields are all null
     * instead of null, so callers should check getCity() for that case.
     */
    public static City getCurrentCity() {
        String json = AppConfig.getString("current_city", "");
        City city = new City();
        // TextUtils.isEmpty guards the parse, so the empty default from getString never reaches
        // the JSON parser.
        if (!TextUtils.isEmpty(json)) {
            city = City.parseObject(json, City.class);
        }
        return city;
    }

    /**
     * Passing null stores an empty string, which getCurrentCity later reads back as a blank City;
     * a non-null city replaces the stored JSON whole.
     */
    public static void setCurrentCity(City city) {
        String json = "";
        if (city != null) {
            json = city.toJSONString();
        }
        // The key here must match the one read in getCurrentCity; this stored string is the only
        // state the two methods share.
        AppConfig.putString("current_city", json);
    }

    /**
     * Overload that fixes the target class to City and delegates to the inherited two-argument
     * parseObject.
     */
    public static City parseObject(String json){
       return parseObject(json, City.class);
    }
}
