/*
 * Holds one family member's record as sixteen private String fields, each with a getter and
 * setter, plus two public flags. Implementing Serializable allows Java serialization, and every
 * field is a String or boolean. Several fields come in pairs whose names differ only by a Name
 * suffix: memRelation/memRelationName, politics/politicsName and ryxz/ryxzName.
 */
package wo;

import java.io.Serializable;

public class FamilyCell implements Serializable {
    /**
     * Every field in this declaration defaults to null until a setter or deserialization fills it.
     */
    private String pkPsndoc, pkPsndocSub, memName, memRelation, memCorp,relaaddr,
            profession, relaphone, memo, memJob, memRelationName, memBirthday,politics,
            politicsName, ryxz , ryxzName ;
    /**
     * These two flags are public fields with no accessors and start as false.
     */
    public boolean isEdit, isUnfold;

    public String getPkPsndocSub() {
        return pkPsndocSub;
    }

    public void setPkPsndocSub(String pkPsndocSub) {
        this.pkPsndocSub = pkPsndocSub;
    }

    public String getMemRelation() {
        return memRelation;
    }

    public void setMemRelation(String memRelation) {
        this.memRelation = memRelation;
    }

    public String getPkPsndoc() {
        return pkPsndoc;
    }

    public void setPkPsndoc(String pkPsndoc) {
        this.pkPsndoc = pkPsndoc;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getMemCorp() {
        return memCorp;
    }

    public void setMemCorp(String memCorp) {
        this.memCorp = memCorp;
    }

    public String getMemBirthday() {
        return memBirthday;
    }

    public void setMemBirthday(String memBirthday) {
        this.memBirthday = memBirthday;
    }

    public String getPolitics() {
        return politics;
    }

    public void setPolitics(String politics) {
        this.politics = politics;
    }

    public String getRelaphone() {
        return relaphone;
    }

    public void setRelaphone(String relaphone) {
        this.relaphone = relaphone;
    }

    public String getRyxz() {
        return ryxz;
    }

    public void setRyxz(String ryxz) {
        this.ryxz = ryxz;
    }

    public String getPoliticsName() {
        return politicsName;
    }

    public void setPoliticsName(String politicsName) {
        this.politicsName = politicsName;
    }

    public String getRyxzName() {
        return ryxzName;
    }

    public void setRyxzName(String ryxzName) {
        this.ryxzName = ryxzName;
    }

    public String getRelaaddr() {
        return relaaddr;
    }

    public void setRelaaddr(String relaaddr) {
        this.relaaddr = relaaddr;
    }

    public String getMemRelationName() {
        return memRelationName;
    }

    public void setMemRelationName(String memRelationName) {
        this.memRelationName = memRelationName;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public String getMemJob() {
        return memJob;
    }

    public void setMemJob(String memJob) {
        this.memJob = memJob;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
