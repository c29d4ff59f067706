/*
 * Creates a plugin object from its class name, requires it to implement IReportDataPull, and then
 * calls the named method on it by reflection with the given arguments. Any failure is logged and
 * rethrown as a KDBizException that names the class, the method and the underlying error.
 */
package kd.fi.fgptas.business.datatable;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * 调用插件工具类
 */
public class InvokePluginHelper {

    private static final Log logger = LogFactory.getLog(InvokePluginHelper.class);


    public static Object invokePlugin(String className, String methodName, Object[] args) {
        try {
            Object plugin = TypesContainer.createInstance(className);
            // The KDBizException thrown here is caught by the catch block below and wrapped again.
            // It has no cause, so its own text becomes the reported error.
            if(!(plugin instanceof IReportDataPull)){
                throw new KDBizException(String.format(ResManager.loadKDString("插件:%s未实现接口IReportDataPull", "InvokePluginHelper_0", "fi-fgptas-business", new Object[0]), className));
            }
            // MethodUtils resolves an accessible method by name and argument types. An exception
            // thrown inside the target arrives wrapped in InvocationTargetException, which is why
            // the catch reports getCause() when one exists.
            return MethodUtils.invokeMethod(plugin, methodName, args);
        } catch (Exception e) {
            logger.error("InvokePluginHelperError,className:{},methodName:{},args:{}", className, methodName, args);
            logger.error("InvokePluginHelperError,exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
            // 无嵌套异常时使用异常本身的信息
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new KDBizException(String.format(ResManager.loadKDString("数据表配置插件%s的方法%s执行错误，错误信息:%s", "InvokePluginHelper_3", "fi-fgptas-business", new Object[0]),className, methodName, cause.toString()));
        }

    }

}
