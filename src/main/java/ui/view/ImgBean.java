package ui.view;

/**
 * Element of WarpImgBean.data; nothing reads its fields.
 */
public class ImgBean {
}
