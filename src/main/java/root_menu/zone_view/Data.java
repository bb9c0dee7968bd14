/*
 * Turns a friend list into alphabetical sections for an indexed list. Each item gets a section key
 * from the first character of its name, the list is sorted by that key, and runs of equal keys
 * become (key, items) pairs. The static letter_navi is rebuilt on each grouping and maps each key
 * to the index of its first item.
 */
package root_menu.zone_view;

import android.text.TextUtils;
import android.util.Pair;

import com.ralvevan.im.bean.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

//把好友集合转换 成类赞抽屉列表
public class Data {

    
    public static TreeMap<String, Integer> letter_navi;

public List<Pair<String, List<Zone>>> formattingFriend(List<Friend> friend){
    for (Friend f: friend
         ) {
        f.data0=f.getuHeadImg();
        f.data1=f.getuName();
        f.data4=f.getId();
    }

    return getAllData(friend);
}

public	List<Pair<String, List<Zone>>> getAllData(Object items) {
    List<Zone> zone=(List<Zone>)items;
        for (Zone z : zone) {
            if(TextUtils.isEmpty(z.data1))
                z.data2 = "#";
            else
                z.data2 =new Py().convert(z.data1.charAt(0)+"");
        }
        Collections.sort(zone, new Comparator<Zone>() {

           @Override
            public int compare(Zone lhs, Zone rhs) {
               // Same order as lhs.data2.compareTo(rhs.data2), so keys sort ascending and "#"
               // comes before ASCII letters.
               return -rhs.data2.compareTo(lhs.data2);
           }
       });
    return initHeader(zone);
   }

   private List<Pair<String, List<Zone>>> initHeader(List<Zone> zone) {

      letter_navi = new TreeMap<String, Integer>();
        List<Pair<String, List<Zone>>> res = new ArrayList<Pair<String, List<Zone>>>();
        String header = "";
        ArrayList<Zone> zz = null;
        for (int i = 0; i < zone.size(); i++) {
            String s = zone.get(i).data2;

           if (!header.equals(s)) {

               // Keys [A, A, B] give the pairs (A, two items) and (B, one item), with letter_navi
               // {A=0, B=2}.
               letter_navi.put(s, i); // 头部导航数据

                zz = new ArrayList<Zone>();
                res.add(new Pair<String, List<Zone>>(s, zz));
            }
            zz.add(zone.get(i));
            header = s;
        }
        return res;
    }

}
