/*
 * Public string holder for one list entry: avatar, name, section key, data3 and ID.
 */
package root_menu.zone_view;

/**
 * 含有分区数据
 */
public class Zone   {
    /**头像**/
    public String data0;
    /**好友名字**/
    public String data1;
    /**分区**/
    public String data2;
    public String data3;
    /** ID**/
    public String data4;

    Zone(String name,String fq){
        this.data1=name;
        this.data2=fq;
    }
    public Zone(){

    }
}
