/*
 * Reads skill configuration. Enabled skills come through the ORM services. Skill cards and card
 * options come by SQL on the fi route, GPT process rows and their app bindings come from the aidb
 * route, and form names come from the sys.meta route. Each method turns rows into a small map or
 * list with its own keys. saveSkillCardOptionUp stamps an option's modify time, which
 * getSkillCardOptions sorts descending, so the most recently touched options come first. All
 * methods are static and share no state.
 */
package kd.fi.fgptas.business.skill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class HomeSkillHelper {
    private static final Log log = LogFactory.getLog(HomeSkillHelper.class);

    public static List<DynamicObject> getSkillList() {
        QFilter qFilter = new QFilter("enable", "=", "1");
        String selectFields = "id,number,name,description,gpttaskid,formmetaid,skillicon,configformmetaid,interactionmode,createtime";
        // Only skills with enable = "1" are returned, ordered by description.
        DynamicObjectCollection skillQueryList = QueryServiceHelper.query("fgptas_skill", selectFields, qFilter.toArray(), "description");
        // 转换成List集合
        return skillQueryList.stream().collect(Collectors.toList());
    }

    public static DynamicObject getSkillDetail(long skillId) {
        QFilter qFilter = new QFilter("id", "=", skillId);
        // Returns the full skill object, read through the cache, unlike getSkillDetailbyQuery,
        // which queries only gpttaskid directly.
        return BusinessDataServiceHelper.loadSingleFromCache("fgptas_skill", qFilter.toArray());
    }

    public static DynamicObject getSkillDetailbyQuery(long skillId) {
        QFilter qFilter = new QFilter("id", "=", skillId);
        String selectFields = "gpttaskid";
        return QueryServiceHelper.queryOne("fgptas_skill", selectFields, qFilter.toArray());
    }

    public static Map<String, Object> getSkillCardDetail(long cardId) {
        String sql = "select fseq,fid,fentryid,fdatatabletype,fcardname from t_fgptas_skillcard where fentryid=" + cardId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardDetail", DBRoute.of("fi"), sql)) {
            // Returns null when no card matches. Otherwise only the first row is used, and the map
            // carries only datatabletype even though more columns are selected.
            if (!dataSet.hasNext()) {
                return null;
            }
            Row next = dataSet.next();
            Map<String, Object> map = new HashMap<>(1);
            map.put("datatabletype",next.getString("fdatatabletype"));
            return map;
        }
    }

    public static List<Map<String, Object>> getSkillCardOptions(long cardId) {
        String sql = "select fseq,foptionname, foptionjson, foptioncode, fentryid, fdetailid, foptionmodifytime from t_fgptas_skillcardoption where fentryid="
                + cardId + " order by foptionmodifytime desc";
        List<Map<String, Object>> list = new ArrayList<>(1);
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardOptions", DBRoute.of("fi"), sql)) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Map<String, Object> map = new HashMap<>(5);
                map.put("optionjson", next.getString("foptionjson"));
                map.put("seq",next.getLong("fseq"));
                map.put("detailid",next.getString("fdetailid"));
                map.put("optioncode",next.getString("foptioncode"));
                map.put("optionname",next.getString("foptionname"));
                list.add(map);
            }
        }
        // An empty list, never null, is returned when the card has no options.
        return list;
    }

    public static Map<String, Object> getSkillCardOptionDetail(long optionId) {
        // Looks up the option by fdetailid, not by the card's fentryid; returns null when nothing
        // matches.
        String sql = "select fseq,foptionname, foptionjson, foptioncode, fentryid, fdetailid, foptionmodifytime from t_fgptas_skillcardoption where fdetailid=" + optionId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardOptionDetail", DBRoute.of("fi"), sql)) {
            if (!dataSet.hasNext()) {
                return null;
            }
            Row next = dataSet.next();
            Map<String, Object> map = new HashMap<>(3);
            map.put("optionjson", next.getString("foptionjson"));
            map.put("seq",next.getLong("fseq"));
            map.put("detailid",next.getString("fdetailid"));
            return map;
        }
    }

    /**
     * 根据gptTaskId去判断任务是否存在且有效
     */
    public static Boolean getGPTTask(long taskId) {
        String sql = "select fid from t_gai_process where fenable='1' and fid=" + taskId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getGPTTask", DBRoute.of("aidb"), sql)) {
            // True only when an enabled process with this id exists; status is not checked here.
            return dataSet.hasNext();
        }
    }

    public static Map<String, Object> getGPTTaskDetail(long taskId) {
        // Unlike getGPTTask, this also requires fstatus 'C'. When nothing matches, an empty map is
        // returned rather than null, so callers must check for the keys.
        String sql = "select fid,fdesc from t_gai_process where fenable='1' and fstatus='C' and fid=" + taskId;
        Map<String, Object> map = new HashMap<>(3);
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getGPTTask", DBRoute.of("aidb"), sql)) {
            if (dataSet.hasNext()) {
                Row next = dataSet.next();
                map.put("id",next.getString("fid"));
                map.put("desc",next.getString("fdesc"));
            }
        }
        return map;
    }

    public static boolean hasGPTTaskPermission(long taskId) {
        String sql = "select fbasedataid from t_gai_process_app where fid=" + taskId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.hasGPTTaskPermission", DBRoute.of("aidb"), sql)) {
            if (!dataSet.hasNext()) {
                // A process with no app binding rows counts as permitted.
                return true;
            }
            QFilter numberFilter = new QFilter("number", "=", "fgptas");
            // The id of the fgptas application is compared against each bound fbasedataid;
            // permission is granted only when one of them matches.
            DynamicObject metaInfo = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "fid,bizcloud,number", new QFilter[] { numberFilter });
            String bizAppId = metaInfo.getString("id");
            if (StringUtils.isBlank(bizAppId)) {
                return false;
            }
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                if (bizAppId.equals(next.getString("fbasedataid"))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String getMetaName(String metanum) {
        String sql = "select fname,flocaleid from t_meta_formdesign_l where fnumber=?";
        String fname = "";
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getMetaName", DBRoute.of("sys.meta"), sql, new Object[] { metanum })) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                // Only the zh_CN name is kept; the result is "" if there is none, and the last one
                // wins if several match.
                if ("zh_CN".equals(next.getString("flocaleid"))) {
                    fname = next.getString("fname");
                }

            }
        }
        return fname;
    }

    public static Boolean saveSkillCardOptionUp(long optionId) {
        String sql = "update t_fgptas_skillcardoption" +
                " set foptionmodifytime='"+ new Timestamp(new java.util.Date().getTime()).toString() +
                "' where fdetailid=" + optionId;
        return DB.execute(DBRoute.of("fi"), sql);
    }
}
