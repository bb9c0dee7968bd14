package wo;

/**
 * Element of WrapUrgencyBean.data; nothing reads its fields.
 */
public class UrgencyBean {
}
