package com.ralvevan.im.bean;

/**
 * Data of WrapRecordsBean; nothing reads its fields.
 */
public class RecordsBean {
}
