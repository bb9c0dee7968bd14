/*
 * Holds one user's profile strings and turns a Gson-parsed module tree into grouped lookups. The
 * constructor copies 26 positional strings and then calls setmoderData. That fills newmoduleList,
 * keyed by category plus a "常用" entry, and allAppList, keyed by category, which getCommonApp fills
 * as a side effect while it collects "常用" items. Both maps hold the same LinkedTreeMap objects
 * found in moduleList, not copies. Replacing moduleList through setModuleList leaves the maps
 * unchanged until setmoderData runs again.
 */
package com.ralvevan.im.bean;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import secondary.menu.PersonnelBean;

public class UserInfo {

    /**
     * Raw module tree; entries are read through the keys category, commonly, isFolder and
     * Children.
     */
    List<LinkedTreeMap<String, Object>> moduleList;
    /**
     * Both grouped maps are public and mutable; setmoderData reuses and empties whatever lists it
     * finds in them rather than replacing the maps.
     */
    public LinkedTreeMap<String,List<LinkedTreeMap<String,Object>>> allAppList;
    public LinkedTreeMap<String,List<LinkedTreeMap<String,Object>>> newmoduleList;
    /**
     * Independent of moduleList and plays no part in the grouping.
     */
    private List<PersonnelBean> moduleList2;
    private String pk_psndoc;
    private String usercode;
    private String name;
    private String shortname;
    private String code;
    private String mobile;
    private String officePhone;
    private String email;
    private String sex;
    private String pk_dept;
    private String deptname;
    private String zhiwu;
    private String gangwei;
    private String pk_org;
    private String orgname;
    private String isFriend;
    private String uHeadImg;
    private String largeAvatar;
    private String cardid;
    private String imid;
    private String pk_company;
    private String homePhone;
    private String glbdef3;
    private String postalcode;
    private String isUploadHeadImg;
    private String resumeurl;
    private String loginId;

    public String getLoginId() {
        return loginId;
    }

    /**
     * Not among the constructor's positional data, so it stays null unless set here.
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }


    /**
     * data must hold at least 26 strings, read by position 0 to 25 in the order of the assignments
     * below. Fewer throws ArrayIndexOutOfBoundsException, and any extra entries are ignored.
     * moduleList must be non-null, because setmoderData walks it at once.
     */
    public UserInfo(List<LinkedTreeMap<String, Object>> moduleList, String... data) {
        this.moduleList = moduleList;
        pk_psndoc = data[0];
        usercode = data[1];
        name = data[2];
        shortname = data[3];
        code = data[4];
        mobile = data[5];
        officePhone = data[6];
        email = data[7];
        sex = data[8];
        pk_dept = data[9];
        deptname = data[10];
        zhiwu = data[11];
        gangwei = data[12];
        pk_org = data[13];
        orgname = data[14];
        isFriend = data[15];
        uHeadImg = data[16];
        largeAvatar = data[17];
        cardid = data[18];
        imid = data[19];
        pk_company = data[20];
        homePhone = data[21];
        glbdef3 = data[22];
        postalcode = data[23];
        isUploadHeadImg = data[24];
        resumeurl = data[25];
        // Called last so the grouping reads the moduleList stored above.
        setmoderData();
    }

    /**
     * Rebuilds both grouped maps from moduleList. On a repeat call the existing lists are emptied
     * rather than removed. A category that has vanished therefore stays as a key with an empty
     * list, and the "常用" list is refilled in place instead of being duplicated.
     */
    public void setmoderData(){
        if(allAppList == null){
            allAppList = new LinkedTreeMap<>();
        }else {
            for (List<LinkedTreeMap<String,Object>> list : allAppList.values()){
                list.clear();
            }
        }
        if(newmoduleList==null) {
            newmoduleList = new LinkedTreeMap<>();
        }else {
            for (List<LinkedTreeMap<String,Object>> list : newmoduleList.values()){
                list.clear();
            }
        }
        // allAppList must exist before this point, because getCommonApp adds non-common leaves to
        // it.
        List<LinkedTreeMap<String,Object>> tmplist = newmoduleList.get("常用");
        if(tmplist == null){
            newmoduleList.put("常用",getCommonApp(moduleList));
        }else {
            tmplist.addAll(getCommonApp(moduleList));
        }
        // Only top-level entries are grouped here, and folders count as single items; nested
        // entries are reached only through getCommonApp. Example: A{category 办公, commonly 常用},
        // B{category 办公, isFolder false} and folder F{category 人事, Children [C{commonly 常用}]} give
        // 常用=[A, C], 办公=[B], 人事=[F], and allAppList 办公=[B].
        for (LinkedTreeMap<String,Object> map : moduleList){
            if("常用".equals(map.get("commonly"))){
                continue;
            }
            List<LinkedTreeMap<String,Object>> list = newmoduleList.get(map.get("category"));
            if(list == null){
                list = new ArrayList<>();
                newmoduleList.put(""+map.get("category"),list);
            }
            list.add(map);
        }
    }
    /**
     * Returns newmoduleList, building it here only while it is still null, with the same grouping
     * as setmoderData. This path does not create allAppList, which getCommonApp writes to, so
     * allAppList and moduleList must already be set when it runs.
     */
    public LinkedTreeMap<String,List<LinkedTreeMap<String,Object>>> getNewmoduleList() {
        if(newmoduleList == null){
            if(newmoduleList==null) {
                newmoduleList = new LinkedTreeMap<>();
            }else {
                for (List<LinkedTreeMap<String,Object>> list : newmoduleList.values()){
                    list.clear();
                }
            }
            List<LinkedTreeMap<String,Object>> tmplist = newmoduleList.get("常用");
            if(tmplist == null){
                newmoduleList.put("常用",getCommonApp(moduleList));
            }else {
                tmplist.addAll(getCommonApp(moduleList));
            }
            for (LinkedTreeMap<String,Object> map : moduleList){
                if("常用".equals(map.get("commonly"))){
                    continue;
                }
                List<LinkedTreeMap<String,Object>> list = newmoduleList.get(map.get("category"));
                if(list == null){
                    list = new ArrayList<>();
                    newmoduleList.put(""+map.get("category"),list);
                }
                list.add(map);
            }
        }
        return newmoduleList;
    }
    /**
     * Walks datalist depth first and returns every entry marked "常用", in the order met. An entry
     * with a non-empty Children list is only descended into and is never added itself. A
     * non-common leaf whose isFolder is false goes into allAppList under its category string, and
     * a childless non-common folder is dropped. Every entry that reaches the isFolder branch must
     * carry a Boolean there, since a missing value fails when unboxed.
     */
    public List<LinkedTreeMap<String,Object>> getCommonApp(List<LinkedTreeMap<String,Object>> datalist){
        List<LinkedTreeMap<String,Object>> resultlist = new ArrayList<>();
        for (LinkedTreeMap<String,Object> map : datalist){
            List<LinkedTreeMap<String,Object>> list = (List<LinkedTreeMap<String, Object>>) map.get("Children");
            if(list != null && list.size() >0){
                resultlist.addAll(getCommonApp(list));
            }else if("常用".equals(map.get("commonly"))){
                resultlist.add(map);
            }else if(!(Boolean)map.get("isFolder")){
                List<LinkedTreeMap<String, Object>> alllist = allAppList.get(map.get("category"));
                if (alllist == null){
                    alllist = new ArrayList<>();
                    allAppList.put(""+map.get("category"),alllist);
                }
                alllist.add(map);
            }
        }
        return resultlist;
    }


    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getGlbdef3() {
        return glbdef3;
    }

    public void setGlbdef3(String glbdef3) {
        this.glbdef3 = glbdef3;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getPk_company() {
        return pk_company;
    }

    public void setPk_company(String pk_company) {
        this.pk_company = pk_company;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getPk_dept() {
        return pk_dept;
    }

    public void setPk_dept(String pk_dept) {
        this.pk_dept = pk_dept;
    }

    public String getPk_org() {
        return pk_org;
    }

    public void setPk_org(String pk_org) {
        this.pk_org = pk_org;
    }

    public String getPk_psndoc() {
        return pk_psndoc;
    }

    public void setPk_psndoc(String pk_psndoc) {
        this.pk_psndoc = pk_psndoc;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getGangwei() {
        return gangwei;
    }

    public void setGangwei(String gangwei) {
        this.gangwei = gangwei;
    }

    public String getZhiwu() {
        return zhiwu;
    }

    public void setZhiwu(String zhiwu) {
        this.zhiwu = zhiwu;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getuHeadImg() {
        return uHeadImg;
    }

    public void setuHeadImg(String uHeadImg) {
        this.uHeadImg = uHeadImg;
    }

    public String getIsUploadHeadImg() {
        return isUploadHeadImg;
    }

    public void setIsUploadHeadImg(String isUploadHeadImg) {
        this.isUploadHeadImg = isUploadHeadImg;
    }

    public List<LinkedTreeMap<String, Object>> getModuleList() {
        return moduleList;
    }

    /**
     * Only stores the list; call setmoderData afterwards to bring newmoduleList and allAppList in
     * line with it.
     */
    public void setModuleList(List<LinkedTreeMap<String, Object>> moduleList) {
        this.moduleList = moduleList;
    }

    public List<PersonnelBean> getModuleList2() {
        return moduleList2;
    }

    public void setModuleList2(List<PersonnelBean> moduleList) {
        this.moduleList2 = moduleList;
    }

    public String getLargeAvatar() {
        return largeAvatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getResumeurl() {
        return resumeurl;
    }

    public void setResumeurl(String resumeurl) {
        this.resumeurl = resumeurl;
    }

    private String encodePwd; //密码
    private String deviceId; //设备哦ID
    private String pwd;
    public String getEncodePwd() {
        return encodePwd;
    }
    public void setEncodePwd(String encodePwd) {
        this.encodePwd = encodePwd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
