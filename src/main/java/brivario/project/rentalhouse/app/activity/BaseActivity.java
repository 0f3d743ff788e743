package brivario.project.rentalhouse.app.activity;

/**
 * activity的基类
 */
public class BaseActivity extends BaseFragmentActivity {


}
