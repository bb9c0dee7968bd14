package root_menu.collect_abnormal;

/**
 * Type of FNApplication.exception, which is never set; crash reports go through
 * com.fn.ExceptionCollectionUtil.
 */
public abstract class AbstractCrashReportHandler implements Thread.UncaughtExceptionHandler {
}
