package net.obbelor.teacher;

/**
 * Profile screen that lists a person's growth records under a TeacherInfoEntity header.
 * GrowupAdapter tells this host apart (it hides the row actions and routes the header's call
 * and message buttons here); everything it calls is in PersonalInfoBaseActivity.
 */
public class PersonalInfoActivity extends PersonalInfoBaseActivity {
}
