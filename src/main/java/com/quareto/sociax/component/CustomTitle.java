package com.quareto.sociax.component;

/**
 * 自定义标题栏。页面都用 Toolbar，getCustomTitle() 只返回 null。
 */
public class CustomTitle {
}
