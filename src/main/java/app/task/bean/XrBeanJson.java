package app.task.bean;

/**
 * 新人作业流程临时Bean
 */

public class XrBeanJson {}
