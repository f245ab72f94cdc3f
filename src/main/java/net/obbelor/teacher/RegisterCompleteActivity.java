package net.obbelor.teacher;

/**
 * 注册完成页
 */
public class RegisterCompleteActivity extends PortraitBaseActivity {
}
