/*
 * Shows a fixed list of frequently asked questions, and tapping a row shows or hides its answer.
 * onCreate inflates the layout, looks up the list view, fills a list of question/answer pairs and
 * then hands that same list to an inner adapter. The adapter builds one row per pair. Each row's
 * click listener toggles the answer's visibility and rotates an arrow icon to match. All question
 * and answer text is written into the code here.
 */
package com.calmerio.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerio.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Function:点击查看常见问题答案的界面
 *
 */


public class CommonProblemActivity extends BaseActivity {

    /**
     * Set in findView. It stays null until onCreate has set the content view and called findView.
     */
    private ListView lv_main;

    /**
     * Filled once in onCreate before the adapter is attached; the adapter keeps a reference to
     * this same list, not a copy.
     */
    private List<Bean> list = new ArrayList<Bean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        // Must come after setContentView, because findViewById searches the inflated layout, and
        // before setAdapter below, which dereferences lv_main.
        findView();
        setTitleText("常见问题");

        // Rows appear in the order entries are added here. Each pair holds the question shown as
        // the row title and the answer shown when the row is expanded.
        list.add(new Bean("什么是信托宝·灵动？", "答：“信托宝·灵动”是由瑞丰汇平台与信托公司联合推出，享有信托同等收益、强大风控保障，且流动性更好、门槛更低的信托理财产品。"));
        list.add(new Bean("什么是信托宝·定存？", "答：“信托宝·定存”是瑞丰汇最新推出的省心，安全，高收益的理财产品，适合资金充裕，时间少但又追求稳定高收益的人士。类似银行定存产品，100元起投就能享受6倍银行定期存款的收益，同等安全更高收益。"));
        list.add(new Bean("什么是信托宝·净值？", "答：信托宝·净值是瑞丰汇全新推出的创新型理财产品，以存续的信托宝·灵动或信托宝·定存收益权为质押标的。产品投资门槛低、理财期限灵活，以客户在瑞丰汇平台投资的现金做担保抵押，安全系数极高，让您更安心的享受高收益。"));
        list.add(new Bean("什么是第三方托管账户？", "答：目前跟瑞丰汇合作的资金托管公司是联动优势，联动优势是中国移动跟中国银联的合资子公司，支持手机快捷支付，便捷安全高效。用户开通第三方托管账户后，所有交易资金都是经过第三方托管账户，保障投资者资金独立安全。"));
        list.add(new Bean("投资后何时开始计算利息？", "答：信托宝·灵动产品标的满标即开始计息  。信托宝·定存是投资成功后即可计息，有效解决资金站岗问题，为用户赚取最大收益。"));
        list.add(new Bean("收益是如何计算的？",
                "理财期限单位为天的产品：\n用户收益=投资金额x 标的年化收益率/365天x 投资天数；\n理财期限单位为“月“的产品：\n用户收益=投资金额x标的年化收益率/12月x投资月数"));
        list.add(new Bean("提现多久可以到账？需要手续费么？",
                "答：如用户在工作日当天16:00前提现一般是当天到账，16:00之后提现延后到第二天到账，实际情况可能不同银行会有所不同，以实际时间为准。在双休日和法定节假日期间，用户可申请提现，但资金托管系统暂不处理，到账时间顺延到下一个工作日。目前所有手续费都由平台垫付，用户无需支付任何手续费。"));
        list.add(new Bean("如何提现？",
                "答：您可以随时可以将账户上闲置资金提现到认证通过的银行卡。如未认证银行卡则可以在PC端添加一张账户名称与平台身份认证一致的银行卡作为提现的银行卡。在移动端仅支持提现到认证银行卡。"));
        list.add(new Bean("如何修改支付密码？",
                "答：支付密码是在第三方托管账户进行资金操作的时需要输入的密码。在开户的时候设置。如需修改登录瑞丰汇账户，进入”个人中心“，选择”重置支付密码“进行修改。"));
        list.add(new Bean("目前支持哪些银行？",
                "答：目前移动端支持中国银行，中国工商银行，中国农业银行，中国建设银行，中国光大银行，中国民生银行，兴业银行，华夏银行，邮储银行，浦发银行，交通银行，广发银行，中信银行，兴业银行，招商银行，平安银行。PC端支持网银，如有大额充值建议PC端操作。"));
        list.add(new Bean("可以绑定多张银行卡么？如何换绑银行卡？",
                "答：您通过移动端认证银行卡通过以后，这张银行卡与您的账户绑定，绑定之后充值，提现等操作默认为此卡，如需要更换绑定银行卡需要联系客服：4000-000-000 进行人工操作，过程比较繁琐，所以绑卡请选择常用卡。"));
        list.add(new Bean("实名认证为什么提示身份验证失败？",
                "答：联动优势目前使用的是国政通的身份验证系统，部分客户在之前有改名过或者户口迁移过，以及港澳台身份证目前都无法注册联动优势帐户，需要等国政通系统更新。"));
        list.add(new Bean("为什么要实名认证？有什么好处？",
                "答：瑞丰汇与第三方支付公司联动优势签订合作协议，由联动优势作为第三方资金托管平台，为瑞丰汇所有投资者开通个人独立托管账户。联动优势要求，开通个人独立托管账户需要实名认证，并且所有的提现资金均只能进入投资者实名认证的个人独立托管账户下绑定的银行卡账户中，切实保障投资者的资金安全。实名认证过程中同步开通联动优势托管账户。"));
        list.add(new Bean("什么是年化收益率？",
                "答：年化收益率，即投资一年所得预期收益率，是把当前投资的期限（日，月，年）的收益率按年计算所得的理论收益率"));
        list.add(new Bean("什么是自动投标？",
                "答：自动投标是为时间比较忙的用户能更方便投资而设置的投资工具，用户可根据理财期限设置投标条件，系统根据用户设置条件将用户闲置资金自动投资到符合条件的标的。投资后将短信通知。投资同一标的时，自动投标用户优先级高于手动投标用户。"));
        list.add(new Bean("什么是闲置资金？",
                "答：闲置资金是用户联动优势资金账户上未被使用，剩余可投资或者提现的金额。"));
        list.add(new Bean("什么是总资产？", "答：总资产=未投资的闲置资金+已投资待到账本息+未到账人脉赏金。"));
        list.add(new Bean("什么是待到账本息？",
                "答：待到账本息=投资但未到期的本金（实投的资金+现金券）+投资但未到期的（本金+现金券+理财金）的利息 ，其中募集中的投资在募集完成后才开始计息。"));
        list.add(new Bean("信托宝·净值的资金是自建资金池吗？", "答：信托宝·净值的所有资金不经过瑞丰汇，而是委托联动优势进行资金托管，平台本身不接触用户资金，保证您的资金安全。"));
        list.add(new Bean("项目成立后资金流向如何？", "答：项目成立后资金将直接转到借款人的托管帐户。"));
        list.add(new Bean("信托宝·净值的风险控制是怎样的？",
                "答：借款人有该本平台待收款标的做质押物；若还款日借款人未能如期还款，担保公司将在24小时内代还借款本金和利息。"));
        list.add(new Bean("信托宝·净值的募集时间是多久？", "答：募集时间即借款标的开始募集到募集结束的时间，根据借款人的设置，一般24-72小时。"));
        list.add(new Bean("信托宝·净值到期如何提现？", "答：绑定提现银行卡即可通过平台提供的入口申请提现。16点以前申请提现可当日到账，16点之后申请提现将于次日到账，若遇节假日顺延。如有问题请咨询400-000-0000。"));
        list.add(new Bean("投资和提现是否有手续费？", "答：平台全额承担用户投资和提现手续费用。"));
        // Attached only after every entry has been added, so the adapter's count is final from the
        // first layout pass and no change notification is needed.
        lv_main.setAdapter(new CPAdapter(list, this));

    }

    private void findView() {
        lv_main = (ListView) findViewById(R.id.lv_main);
    }

    /**
     * Holder for one entry: title is the question and context is the answer text, not an Android
     * Context.
     */
    class Bean {
        public Bean(String title, String context) {
            this.title = title;
            this.context = context;
        }
        public String title;
        public String context;
    }

    class CPAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Bean> list;

        /**
         * Stores the caller's list as is and gets a LayoutInflater from the given context for
         * building rows.
         */
        public CPAdapter(List<Bean> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Bean getItem(int position) {
            return list.get(position);
        }

        /**
         * The position doubles as the item id, which stays consistent because the list is not
         * changed after the adapter is attached.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The passed-in convertView is not reused; each call inflates a fresh row, so the
            // expanded state of an earlier row is not carried into the one returned here.
            convertView = inflater.inflate(R.layout.item_common_problem, parent, false);
            Bean bean = getItem(position);
            TextView tv_cp_title = (TextView) convertView.findViewById(R.id.tv_cp_title);
            tv_cp_title.setText(bean.title);
            // Declared final so the click listener below can animate it.
            final View iv_arrow = convertView.findViewById(R.id.iv_arrow);
            final TextView tv_cp_context = (TextView) convertView.findViewById(R.id.tv_cp_context);
            tv_cp_context.setText(bean.context);
            convertView.findViewById(R.id.rl_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The answer's current visibility is the only record of whether the row is
                    // expanded. GONE counts as collapsed, so a tap expands it; any other
                    // visibility makes the tap hide it.
                    if (tv_cp_context.getVisibility() == View.GONE) {
                        tv_cp_context.setVisibility(View.VISIBLE);
                        // Turns the arrow from 0 to 90 degrees about its own centre, with the
                        // pivot at half its width and half its height.
                        RotateAnimation rAnima = new RotateAnimation(0, 90,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        // Holds the 90-degree end angle after the 100 ms animation ends; without
                        // it the arrow would jump back to its layout angle.
                        rAnima.setFillAfter(true);
                        rAnima.setDuration(100);
                        iv_arrow.startAnimation(rAnima);
                    } else {
                        tv_cp_context.setVisibility(View.GONE);
                        // Reverse turn from 90 back to 0 degrees, also held after it finishes, so
                        // the arrow is back at its resting angle once the answer is hidden.
                        RotateAnimation rAnima = new RotateAnimation(90, 0,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rAnima.setFillAfter(true);
                        rAnima.setDuration(100);
                        iv_arrow.startAnimation(rAnima);
                    }

                }
            });

            return convertView;
        }

    }


}
