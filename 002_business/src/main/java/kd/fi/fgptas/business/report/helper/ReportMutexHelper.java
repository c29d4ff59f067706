/*
 * Manages edit locks on a report record through the platform data mutex. Each lock is keyed by the
 * record id, the entity number, the "fgptas_report" group and the op_modify operation. viewRequire
 * first queries for an existing lock. If one is held, it builds a message with getFormMutexResult
 * and either offers to take the lock over, storing the lock in the page cache, or shows a tip. If
 * none is held, it acquires the lock. viewRelease(plugin) depends on that cached entry, releasing
 * the stored lock and re-acquiring it for the current user; viewRelease(pkid, entityNumber)
 * releases only a lock the current user holds.
 */
package kd.fi.fgptas.business.report.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexFactory;
import kd.bos.mutex.impl.MutexLockDataInfo;
import kd.bos.mutex.impl.MutexLockInfo;

/**
 * 并发编辑文档
 */
public class ReportMutexHelper {

    public static final String OP_MODIFY = "op_modify";
    public static final String KEY_MUTEXFORM = "key_mutexform";
    /**
     * Callback id passed to showConfirm, so the plugin's confirm handler can recognise the
     * take-over question.
     */
    public static final String CALLBACKID_MUTEXDROP = "CALLBACKID_MUTEXDROP";
    private static final Log logger = LogFactory.getLog(ReportMutexHelper.class);

    /**
     * 用户进入界面，加用户编辑锁
     */
    public static boolean viewRequire(AbstractFormPlugin plugin, String pkid, String entityNumber) {
        boolean success = true;

        // Lock descriptor for the op_modify operation; the same shape is rebuilt in the other
        // methods so that queries and releases address the same lock.
        MutexLockInfo mutexLockInfo = new MutexLockInfo(pkid, null, "fgptas_report", entityNumber, OP_MODIFY, true, null);
        List<MutexLockDataInfo> mutexResult = new ArrayList<>(2);

        //查询锁信息
        try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
            // If this throws IOException, mutexResult stays the empty list and the code falls
            // through to acquiring the lock.
            mutexResult = dataMutex.getLockInfo(Collections.singletonList(mutexLockInfo));
        } catch (IOException e) {
            logger.error("aiword dataMutex getLockInfo fail", e);
        }
        // Any returned entry is treated as an existing lock, and only the first one is examined.
        if (mutexResult.size() > 0) {
            Tuple<Integer, String> msgResult = getFormMutexResult(mutexResult.get(0));
            if (msgResult != null) {
                // Type 1 means a take-over is offered; the serialized lock is cached so
                // viewRelease(plugin) can find it after the confirm round-trip.
                if (msgResult.item1 == 1) {
                    plugin.getView().getPageCache().put(KEY_MUTEXFORM, SerializationUtils.toJsonString(mutexLockInfo));
                    plugin.getView().showConfirm(msgResult.item2, MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener(CALLBACKID_MUTEXDROP, plugin));

                } else {
                    plugin.getView().showTipNotification(msgResult.item2);
                }
                // If getFormMutexResult returns null, success stays true even though no lock was
                // acquired.
                success = false;
            }
        } else {
            //加锁
            try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
                // An IOException here leaves success true, so the caller cannot tell that the lock
                // was not acquired.
                success = dataMutex.require(mutexLockInfo);
            } catch (IOException e) {
                logger.error("aiword dataMutex require fail", e);
            }
        }
        return success;
    }

    /**
     * 释放页面缓存中记录的锁，并以当前用户重新加锁
     */
    public static boolean viewRelease(AbstractFormPlugin plugin) {
        String mutexform = plugin.getView().getPageCache().get(KEY_MUTEXFORM);
        // An empty cache means viewRequire never reached the take-over branch, so there is nothing
        // to release.
        if (StringUtils.isEmpty(mutexform)) {
            return false;
        }
        MutexLockInfo mutexLockInfo = SerializationUtils.fromJsonString(mutexform, MutexLockInfo.class);
        if (mutexLockInfo == null) {
            return false;
        }
        boolean success = true;
        try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
            // Releases by record, entity and operation, whoever currently holds the lock.
            success = dataMutex.release(mutexLockInfo.getDataObjId(), mutexLockInfo.getEntityNumber(),
                    mutexLockInfo.getOperationKey());
        } catch (IOException e) {
            logger.error("aiword dataMutex getLockInfo fail", e);
        }
        // An IOException during release leaves success true, so re-locking is still attempted.
        if (success) {
            //重新加锁
            MutexLockInfo newMutexLockInfo = new MutexLockInfo(mutexLockInfo.getDataObjId(), null, "fgptas_report",
                    mutexLockInfo.getEntityNumber(), mutexLockInfo.getOperationKey(), true, null);
            try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
                success = dataMutex.require(newMutexLockInfo);
            } catch (IOException e) {
                logger.error("aiword dataMutex require fail", e);
            }
        }
        return success;
    }

    /**
     * 锁由当前用户持有时解锁
     */
    public static boolean viewRelease(String pkid, String entityNumber) {
        // Defaults to true, so a record with no lock reports success.
        boolean success = true;

        MutexLockInfo mutexLockInfo = new MutexLockInfo(pkid, null, "fgptas_report", entityNumber, OP_MODIFY, true, null);
        List<MutexLockDataInfo> mutexResult = new ArrayList<>(2);
        try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
            mutexResult = dataMutex.getLockInfo(Collections.singletonList(mutexLockInfo));
        } catch (IOException e) {
            logger.error("aiword dataMutex getLockInfo fail", e);
        }

        if (mutexResult.size() > 0) {
            MutexLockDataInfo lockDataInfo = mutexResult.get(0);
            // A lock held by another user is left untouched and false is returned.
            if (!StringUtils.equals(lockDataInfo.getUserId(), RequestContext.get().getUserId())) {
                return false;
            }
            try (DataMutex dataMutex = MutexFactory.createDataMutex()) {
                success = dataMutex.release(mutexLockInfo.getDataObjId(), mutexLockInfo.getEntityNumber(),
                        mutexLockInfo.getOperationKey());
            } catch (IOException e) {
                logger.error("aiword dataMutex release fail", e);
            }

        }
        return success;

    }

    private static Tuple<Integer, String> getFormMutexResult(MutexLockDataInfo lockInfo) {
        // A null entry or a blank data id yields null, which viewRequire treats as no conflict.
        if (lockInfo == null || !StringUtils.isNotBlank(lockInfo.getDataObjId())) {
            return null;
        }

        StringBuilder errMsg = new StringBuilder();
        int errType = 0;

        String userIdStr = String.valueOf(lockInfo.getUserId());
        String sessionId = lockInfo.getGlobalSession();
        String client = lockInfo.getClient();

        if (userIdStr != null) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType("bos_user");
            // Throws NumberFormatException if the stored user id is not numeric.
            long userId = Long.parseLong(userIdStr);
            // The holder's name, when found in the user cache, prefixes the message, as in "<name>
            // is editing on PC".
            Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, entityType);
            DynamicObject userObj = cacheUserObjs.get(userId);
            if (userObj != null) {
                errMsg.append(userObj.getString("name")).append(" ");
            }
        }
        if (StringUtils.isNotBlank(client)) {
            errMsg.append(getClientDescription(client));
        } else {
            errMsg.append(ResManager.loadKDString("正在编辑该记录", "ReportMutexHelper_0", "fi-fgptas-business"));
        }

        // There are three cases. If the same user holds the lock from another session and this
        // request comes from the web, take-over is offered (type 1). If the same user holds it
        // from the same session, the name prefix is replaced by a "close the other tab" hint (type
        // 0). Every other case, including the same user on another session from a non-web client,
        // also offers take-over.
        if (StringUtils.equals(userIdStr, RequestContext.get().getUserId()) &&
                !StringUtils.equals(sessionId, RequestContext.get().getGlobalSessionId()) &&
                "web".equals(RequestContext.get().getClient())) {
            errMsg.append(ResManager.loadKDString("，请确认是否强制踢出另一个登录用户。", "ReportMutexHelper_1", "fi-fgptas-business"));
            errType = 1;
        } else if (StringUtils.equals(userIdStr, RequestContext.get().getUserId()) &&
                StringUtils.equals(sessionId, RequestContext.get().getGlobalSessionId())) {
            errMsg = new StringBuilder();
            errMsg.append(ResManager.loadKDString("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试，或重新登录后，再次尝试。", "ReportMutexHelper_2", "fi-fgptas-business"));
            return new Tuple<>(errType, errMsg.toString());
        } else {
            errMsg.append(ResManager.loadKDString("，请确认是否强制踢出另一个登录用户。", "ReportMutexHelper_1", "fi-fgptas-business"));
            errType = 1;
        }
        if (errMsg.length() == 0) {
            return null;
        }
        return new Tuple<>(errType, errMsg.toString());
    }


    /**
     * Maps "web" to PC, "mobile" to mobile, and "batch" or "MQ" to background task; any other
     * value falls back to the PC wording.
     */
    private static String getClientDescription(String clientType) {
        if ("web".equals(clientType)) {
            return ResManager.loadKDString("正在PC端编辑该记录", "ReportMutexHelper_3", "fi-fgptas-business");
        } else if ("mobile".equals(clientType)) {
            return ResManager.loadKDString("正在移动端编辑该记录", "ReportMutexHelper_4", "fi-fgptas-business");
        } else {
            if ("batch".equals(clientType) || "MQ".equals(clientType)) {
                return ResManager.loadKDString("正在后台任务编辑该记录", "ReportMutexHelper_5", "fi-fgptas-business");
            } else {
                return ResManager.loadKDString("正在PC端编辑该记录", "ReportMutexHelper_3", "fi-fgptas-business");
            }
        }
    }
}
