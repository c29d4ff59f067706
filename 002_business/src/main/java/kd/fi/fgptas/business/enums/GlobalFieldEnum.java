/*
 * Fixed catalogue of global fields, each with a numeric id, a number code and a localized display
 * name, plus static lookups that scan every constant by id or by number and return null when
 * nothing matches.
 */
package kd.fi.fgptas.business.enums;

import kd.bos.dataentity.resource.ResManager;

public enum GlobalFieldEnum {
    ORG(1792840570373267456L,"Org", ResManager.loadKDString("组织","GlobalFieldEnum_0","fi-fgptas-business"),"GlobalFieldEnum_0"),
    REPORT_PERIOD(1820422664532206599L,"reportPeriod", ResManager.loadKDString("期间","GlobalFieldEnum_1","fi-fgptas-business"),"GlobalFieldEnum_1");

    private final Long id;
    private final String number;
    private final String name;

    private final String resKey;

    GlobalFieldEnum(Long id, String number, String name, String resKey) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.resKey = resKey;
    }

    /**
     * Compares with equals, so Long values match by value rather than by reference, and a null id
     * matches nothing and yields null.
     */
    public static GlobalFieldEnum getGlobalFieldById(Long id){
        for (GlobalFieldEnum en : GlobalFieldEnum.values()) {
            if(en.getId().equals(id)){
                return en;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive: "Org" finds ORG, but "org" returns null.
     */
    public static GlobalFieldEnum getGlobalFieldByNumber(String number){
        for (GlobalFieldEnum en : GlobalFieldEnum.values()) {
            if(en.getNumber().equals(number)){
                return en;
            }
        }
        return null;
    }


    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Resolves the text through ResManager with the stored resKey on each call, instead of
     * returning the name field as stored.
     */
    public String getName() {
        return ResManager.loadKDString(name,resKey,"fi-fgptas-business");
    }

}
