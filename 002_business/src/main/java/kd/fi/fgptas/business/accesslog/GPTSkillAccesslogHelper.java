/*
 * Records skill usage and reports on it. accesslog saves a log row with result false and caches
 * its id for one hour under a key built from the skill number and current user. updateAccessLog
 * reads that key to find the row and set its result, so it must run after accesslog for the same
 * user and skill, within the hour. accessRanking and getSelectIndex run the same grouped count
 * over enabled skills, then append enabled skills with no log rows. dataStatistics and
 * getCountBySkillNumber count log rows in a date range, and fixNum turns counts into display
 * strings.
 */
package kd.fi.fgptas.business.accesslog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.fgptas.common.enums.GlobalStatusEnum;
import kd.fi.fgptas.common.enums.SkillAccessResultEnum;
import kd.fi.fgptas.common.enums.SkillTypeEnum;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 技能使用日志帮助类（粒度不细，记录的是代码里提前定义的一些技能操作）
 *
 */
public class GPTSkillAccesslogHelper {
    private static final Log log = LogFactory.getLog(GPTSkillAccesslogHelper.class);

    /** 技能操作日志主数据业务实体标识 */
    private static final String GPTAS_SKILLACCESSLOG = "fgptas_skillaccesslog";

    /** 技能操作日志缓存键 */
    private static final String SKILLACCESSLOG_CACHE_KEY = "FGPTAS_SKILLACCESSLOG_CACHE_KEY";

    /**
     * Distributed cache shared by accesslog and updateAccessLog; it holds one id per skill and
     * user, so a second accesslog call before the update replaces the earlier id and leaves the
     * earlier row's result false.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().
            getDistributeSessionlessCache();

    /**
     * 技能使用日志
     *
     * @param skillNumber SkillTypeEnum枚举
     * @return 日志id，失败时为null
     */
    public static Long accesslog(String skillNumber) {
        try {
            // EnumUtils.getEnum returns null for an unknown or null name instead of throwing, so
            // such skill numbers are still logged, with an empty name.
            SkillTypeEnum skillType = EnumUtils.getEnum(SkillTypeEnum.class, skillNumber);
            String skillName = Objects.nonNull(skillType)? skillType.getName() : "";
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            log.info(" GPTSkillAccesslogHelper.accesslog skillNumber={}, skillName={}, currentUserId={}",
                    skillNumber, skillName, currentUserId);
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(GPTAS_SKILLACCESSLOG);
            dynamicObject.set("userid", currentUserId);
            dynamicObject.set("skillnumber", skillNumber);
            dynamicObject.set("skillname", skillName);
            // Every row starts as not successful; only updateAccessLog changes the result
            // afterwards.
            dynamicObject.set("result", Boolean.FALSE);
            dynamicObject.set("accesstime", new Date());
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            // 保存数据库和缓存各一份， 数据库用于统计， 缓存供更新结果时查找日志id
            Long accessLogId = dynamicObject.getLong("id");
            // The id is read after the save, and the cache entry expires after 3600 seconds; for
            // skill X and user 100 the key is FGPTAS_SKILLACCESSLOG_CACHE_KEY:X:100.
            CACHE.put(SKILLACCESSLOG_CACHE_KEY + ":" + skillNumber + ":" + currentUserId,
                    "" + accessLogId, 3600);
            return accessLogId;
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller's skill operation goes on and gets
            // null as the id.
            log.error(" accesslog error:", e);
        }
        return null;
    }

    /**
     * 更新技能操作结果
     *
     * @param skillNumber SkillTypeEnum枚举
     * @param result 结果是否正常
     */
    public static void updateAccessLog(String skillNumber, Boolean result) {
        try {
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            String key = SKILLACCESSLOG_CACHE_KEY + ":" + skillNumber + ":" + currentUserId;
            String accessLogIdStr = CACHE.get(key);
            log.info(" GPTSkillAccesslogHelper.updateAccessLog key={}, accessLogIdStr={}", key, accessLogIdStr);
            // NumberUtils.toLong gives 0 for a missing, expired or non-numeric cache value, and
            // then nothing is updated.
            long accessLogId = NumberUtils.toLong(accessLogIdStr, 0L);
            if (accessLogId == 0L) {
                return;
            }
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(accessLogId, GPTAS_SKILLACCESSLOG);
            dynamicObject.set("result", result);
            SaveServiceHelper.update(dynamicObject);
            // Removing the key means a second update for the same skill and user finds no id and
            // does nothing.
            CACHE.remove(key);
        } catch (Exception e) {
            log.error("updateAccessLog error:", e);
        }
    }

    /**
     * 技能使用排名
     *
     * @return java.util.List
     */
    public static List<Map<String, Object>> accessRanking() {
        List<Map<String, Object>> list = new LinkedList<>();
        DynamicObject[] skills = BusinessDataServiceHelper.load("fgptas_skill",
                "skilltype,name", new QFilter[]{new QFilter("enable", "=", "1")});
        // The set removes duplicate skill types; if two enabled skills share a type, the name read
        // last is kept in nameMap.
        Set<String> set = new HashSet<>(1);
        Map<String,String> nameMap = new HashMap<>(1);
        for(DynamicObject skill : skills) {
            set.add(skill.getString("skilltype"));
            nameMap.put(skill.getString("skilltype"), skill.getString("name"));
        }
        // 技能编码以参数占位符传入
        String placeholders = StringUtils.repeat("?", ",", set.size());
        // Placeholders are blank only when there are no enabled skills; three skill types give
        // "?,?,?", bound in order from the set.
        if(StringUtils.isBlank(placeholders)) {
            return list;
        }
        // Only skill numbers that have log rows come back, most used first.
        String sql = "select fskillnumber, count(*) total "
                    + "from t_fgptas_skillaccesslog "
                    + "where fskillnumber in (" + placeholders + ") "
                    + "group by fskillnumber "
                    + "order by total desc";
        // Gives a 1-based rank in the order of the descending counts.
        AtomicInteger seq = new AtomicInteger(1);
        Set<String> accessSkillTypes = new HashSet<>(1);
        try (DataSet dataSet = DB.queryDataSet("GPTSkillAccesslogHelper.accessRanking", DBRoute.of("fi"), sql,
                set.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String skillNumber = row.getString("fskillnumber");
                // 技能名称
                String skillName = nameMap.get(skillNumber);
                Map<String, Object> map = new HashMap<>(2);
                //序号
                int increment = seq.getAndIncrement();
                // 使用人次
                Integer total = row.getInteger("total");
                map.put("sortno", increment);
                map.put("fskillname", skillName);
                // For used skills total holds the fixNum display string, for example "1.23万";
                // unused skills added below get the integer 0.
                map.put("total", fixNum(total));
                accessSkillTypes.add(skillNumber);
                list.add(map);
            }
        }
        //某些技能可能还没有被使用过, 将他们使用次数置为0
        for(DynamicObject skill : skills) {
            // Unused enabled skills go after all used ones, and sortno continues from the current
            // list size, so numbering stays continuous.
            if(!accessSkillTypes.contains(skill.getString("skilltype"))) {
                Map<String, Object> map = new HashMap<>(1);
                //序号
                map.put("sortno", list.size()+1);
                map.put("fskillname", skill.getString("name"));
                map.put("total", 0);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 数据统计
     *
     * @param skillnumber skillnumber，指定值则统计指定技能，否则统计所有
     * @param startdate startdate
     * @param enddate enddate
     * @return java.util.Map
     */
    public static Map<String, Object> dataStatistics(String skillnumber, Date startdate, Date enddate) {
        // These defaults are returned as they stand when either date is null or no skill is
        // enabled.
        Map<String, Object> map = new HashMap<>(6);
        map.put("skillcount", 0);
        map.put("total", 0);
        map.put("users", 0);
        map.put("successrate", "0%");
        if (Objects.isNull(startdate) || Objects.isNull(enddate)) {
            return map;
        }
        List<QFilter> filters = new ArrayList<>(2);
        if (StringUtils.isNotEmpty(skillnumber)) {
            filters.add(new QFilter("skillnumber", "=", skillnumber));
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date startTime = startdate, endTime = enddate;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            String startDay = dayFormat.format(startdate);
            String endDay = dayFormat.format(enddate);
            // Widens the range to whole days in the default time zone: any time on the start day
            // becomes its 00:00:00.000, any time on the end day becomes its 23:59:59.999.
            startTime = timeFormat.parse(startDay + " 00:00:00.000");
            endTime = timeFormat.parse(endDay + " 23:59:59.999");
        } catch (ParseException e) {
            //should not happen
            throw new RuntimeException(e);
        }
        // Both bounds are strict, so a row stamped exactly at the start day's midnight or at the
        // end day's last millisecond is not counted.
        filters.add(new QFilter("accesstime", ">", startTime));
        filters.add(new QFilter("accesstime", "<", endTime));
        DynamicObject[] skills = BusinessDataServiceHelper.load("fgptas_skill", "skilltype"
                , new QFilter[]{new QFilter("enable", "=", "1")});
        if (skills.length == 0) {
            return map;
        }
        Set<String> set = new HashSet<>(1);
        for (DynamicObject skill : skills) {
            set.add(skill.getString("skilltype"));
        }
        if (set.size() != 0) {
            // Limits counts to enabled skill types; when skillnumber is given both filters apply,
            // so a disabled skill counts as zero.
            filters.add(new QFilter("skillnumber", "in", set.toArray()));
        }

        // This dataset is closed without being read; skillcount comes from the arguments, 1 for a
        // given skill, else the number of enabled skill records.
        DataSet dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics",
                GPTAS_SKILLACCESSLOG, "skillnumber", filters.toArray(new QFilter[filters.size()]), null);
        int skillcount = StringUtils.isNotEmpty(skillnumber) ? 1 : skills.length;
        dataSet.close();
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics",
                GPTAS_SKILLACCESSLOG, "userid", filters.toArray(new QFilter[filters.size()]), null);
        int total = dataSet.count("userid", false);//技能标的指定字段统计总数时,字段的小计不应该过滤重复,否则就只算去重后的个数
        dataSet.close();
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics",
                GPTAS_SKILLACCESSLOG, "userid", filters.toArray(new QFilter[filters.size()]), null);
        int users = dataSet.count("userid", true);//使用人数是对userid去重后计数
        dataSet.close();
        // The success filter is added only after the total and user queries, so those two count
        // every outcome; moving this line earlier would make total count only successes.
        filters.add(new QFilter("result", "=", SkillAccessResultEnum.Success.getResult()));
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics",
                GPTAS_SKILLACCESSLOG, "result", filters.toArray(new QFilter[filters.size()]), null);
        int result = dataSet.count("result", false);
        dataSet.close();
        // For example 3 successes of 8 uses gives 37.5, shown as "37.50%"; 4 of 8 gives 50, shown
        // as "50%"; no uses gives "0%".
        double finalResult = total != 0? result * 100.0 / total : 0;
        // 整数不需要带小数点
        String formattedResult = finalResult != Math.floor(finalResult)? String.format("%.2f", finalResult) : String.format("%.0f", finalResult);
        map.put("skillcount", fixNum(skillcount));
        map.put("total", fixNum(total));
        map.put("users", fixNum(users));
        map.put("successrate", formattedResult + "%");
        return map;
    }

    /**
     * Below 1000 the number is returned as is, negatives included; 1000 to 9999 uses locale
     * grouping; from 10000 it is shown in units of ten thousand with "万", for example 12345
     * becomes "1.23万" and 20000 becomes "2万".
     */
    public static String fixNum(int num) {
        String finalStr = String.valueOf(num);
        if(num < 1000) {
            return finalStr;
        }else if(num < 10000) {
            return thousandFormat(num);
        } else {
            double finalResult = num / 10000.0;
            // 整数不需要带小数点
            String formattedResult = finalResult != Math.floor(finalResult)? String.format("%.2f", finalResult) : String.format("%.0f", finalResult);
            return formattedResult + "万";
        }
    }

    public static String thousandFormat(int num) {
        // Uses the default locale, so 1234 becomes "1,234" in an English locale, and other locales
        // may use another separator.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        return formatter.format(num);
    }

    /**
     * 根据skill number获取技能使用量
     *
     * @param skillNumber skillNumber，为null时返回0
     * @return int
     */
    public static int getCountBySkillNumber(String skillNumber, Date startDate, Date endDate) {
        // Only null returns 0 at once; an empty string still runs the query.
        if(Objects.isNull(skillNumber)) {
            return 0;
        }
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("skillnumber", "=", skillNumber));
        //添加时间筛选
        if (startDate != null && endDate != null) {
            filters.add(new QFilter("accesstime", ">=", startDate));
            filters.add(new QFilter("accesstime", "<=", endDate));
        }
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.getCountBySkillNumber",
                GPTAS_SKILLACCESSLOG, "id", filters.toArray(new QFilter[0]), null)) {
            //使用总人次(不去重)
            return dataSet.count("id", false);
        }
    }

    /**
     * 获取技能下拉选项，按使用次数排序
     *
     * @return java.util.List
     */
    public static List<ComboItem> getSelectIndex() {
        // Builds the skill dropdown: enabled skills, ordered by how often they were used.
        DynamicObject[] skills = BusinessDataServiceHelper.load("fgptas_skill",
                "skilltype,name", new QFilter[]{new QFilter("enable", "=", "1")});
        Set<String> set = new HashSet<>(1);
        Map<String,String> nameMap = new HashMap<>(1);
        for(DynamicObject skill : skills) {
            set.add(skill.getString("skilltype"));
            nameMap.put(skill.getString("skilltype"), skill.getString("name"));
        }
        // 技能编码以参数占位符传入
        String placeholders = StringUtils.repeat("?", ",", set.size());
        List<ComboItem> comboItems = new ArrayList<>(2);
        ComboItem allItem = new ComboItem();
        allItem.setCaption(new LocaleString(GlobalStatusEnum.GLOBAL_STATUS.getLabel()));
        allItem.setValue(GlobalStatusEnum.GLOBAL_STATUS.getValue());
        // The all-skills item is always first and is returned alone when no skill is enabled.
        comboItems.add(allItem);
        if(StringUtils.isBlank(placeholders)) {
            return comboItems;
        }
        String sql = "select fskillnumber, count(*) total "
                + "from t_fgptas_skillaccesslog "
                + "where fskillnumber in (" + placeholders + ") "
                + "group by fskillnumber "
                + "order by total desc";
        Set<String> accessSkillTypes = new HashSet<>(1);
        // Items are added in descending order of use, so the most used skill follows the
        // all-skills item.
        try (DataSet dataSet = DB.queryDataSet("GPTSkillAccesslogHelper.getSelectIndex", DBRoute.of("fi"), sql,
                set.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String skillNumber = row.getString("fskillnumber");
                // 技能名称
                String skillName = nameMap.get(skillNumber);
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(skillName));
                comboItem.setValue(skillNumber);
                accessSkillTypes.add(skillNumber);
                comboItems.add(comboItem);
            }
        }
        //某些技能可能还没有被使用过, 也加入下拉选项
        for(DynamicObject skill : skills) {
            // Skills with no log rows are added after the used ones, in the order the skill
            // records were loaded.
            if(!accessSkillTypes.contains(skill.getString("skilltype"))) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(skill.getString("name")));
                comboItem.setValue(skill.getString("skilltype"));
                comboItems.add(comboItem);
            }
        }
        return comboItems;
    }
}
