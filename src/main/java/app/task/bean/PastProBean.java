package app.task.bean;

/**
 * 过往项目历史记录
 */
public class PastProBean {}
