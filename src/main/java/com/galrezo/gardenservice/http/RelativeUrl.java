/*
 * Central table of relative server endpoint paths, one public static final String per call,
 * grouped by feature: registration, login and passwords; profile and avatar; messages; the house
 * lookup chain; car and house binding; property and car fees; favourites; account balance, trades
 * and charges; the money card and family members; orders; shops; feedback; the address book;
 * activities and service-area consultants; and group buying. Java inlines compile-time String
 * constants like these into each class that reads them, so changing a value means recompiling
 * every class that uses it.
 */
package com.galrezo.gardenservice.http;

/**
 * Every path is relative, with no leading slash and no host, and ends in .json, so each names a
 * path under some base address rather than a full URL. The class holds only constants and has no
 * behaviour. Some neighbours differ by a single segment, such as user/password/change.json for
 * URL_CHANGEPASSWORD and user/password/change/verrify.json for URL_CHANGEPWD. URL_ACTIVITYDETAIL
 * points to message/detail.json, under message rather than activity, so pick a constant by its
 * path and not by its name. The house list constants follow the order in which a user narrows an
 * address: city, community, building, unit, then house.
 */
public class RelativeUrl {

	/**注册发送验证码*/
	public static final String URL_GETCODE = "user/reg/getcode.json";
	/**注册用户注册*/
	public static final String URL_REGISTER = "user/reg/setpsw.json";
	/**登陆*/
	public static final String URL_LOGIN = "user/login.json";
	/**修改密码*/
	public static final String URL_CHANGEPWD = "user/password/change/verrify.json";
	/**忘记密码*/
	public static final String URL_CHANGEPASSWORD = "user/password/change.json";
	/**校验验证码*/
	public static final String URL_VERIFY = "user/authcode/verrify.json";
	/**上传文件*/
	public static final String URL_UPLOAD = "attachment/upload.json";
	/**设置个人图像*/
	public static final String URL_SETAVATAR = "user/avatar/set.json";
	/**查看个人信息*/
	public static final String URL_VIEWPROFILE = "user/profile/view.json";

	/**验证电话号码*/
	public static final String URL_VERFIYPHONE = "user/profile/phone/verrify.json";
	/**设置个人信息*/
	public static final String URL_SETPROFILE = "user/profile/set.json";

	/**查看消息列表*/
	public static final String URL_GETMESSAGE = "message/list.json"; 
	/**发送消息*/
	public static final String URL_SENDMESSAGE = "message/send.json"; 
	/**系统消息列表*/
	public static final String URL_SYSTEM_MESSAGE = "message/sys/list.json";
	/**获取城市列表*/
	public static final String URL_GETCITYLIST = "house/city/list.json";
	/**获取小区列表*/
	public static final String URL_GETCOMMUNITYLIST = "house/community/list.json";
	/**获取楼号列表*/
	public static final String URL_GETBUILDINGLIST = "house/building/list.json";
	/**获取单元号列表*/
	public static final String URL_GETUNITLIST = "house/unit/list.json";
	/**获取房号列表*/
	public static final String URL_GETHOUSELIST = "house/list.json";
	/**获取用户房屋列表*/
	public static final String URL_GETHOUSE = "user/house/list.json";
	/**添加房屋绑定*/
	public static final String URL_ADDHOUSE = "user/house/add.json";
	/**修改支付密码*/
	public static final String URL_SETACCOUNTPASSWOORD = "user/account/password.json";
	/**添加车辆绑定*/
	public static final String URL_ADDCAR = "user/car/add.json";
	/**车辆绑定列表*/
	public static final String URL_GETCARLIST = "user/car/list.json";
	/**删除车辆绑定*/
	public static final String URL_DELCAR = "user/car/del.json";
	/**更换房屋绑定*/
	public static final String URL_CHANGE_HOUSE = "user/house/set.json";
	
	/**获取物业费信息*/
	public static final String URL_GETPROPERTYLIST = "fee/property/list.json";
	/**支付物业费信息*/
	public static final String URL_PAYPROPERTY = "fee/property/pay.json";
	/**获取车辆物业费信息*/
	public static final String URL_GETCARFEELIST= "fee/car/list.json";
	/**支付密码查询*/
	public static final String URL_PASSWORD = "user/account/password/status.json";
	/**获取收藏信息*/
	public static final String URL_GETFAVLIST = "user/fav/list.json";
	/**删除收藏信息*/
	public static final String URL_DELFAV= "user/fav/del.json";
	/**活动收藏*/
	public static final String URL_ACTIVITYFAV = "activity/fav.json";

	/**账户余额*/
	public static final String URL_GETACCOUNTBALANCE = "user/account/balance.json";
	/**账户交易明细列表*/
	public static final String URL_GETACCOUNTTRADELIST = "user/account/trade/list.json";
	/**账户交易明细详情*/
	public static final String URL_GETACCOUNTTRADEDETAIL = "user/account/trade/detail.json";
	/**账户充值列表*/
	public static final String URL_GETACCOUNTCHARGELIST = "user/account/charge/list.json";
	/**账户充值详情*/
	public static final String URL_GETACCOUNTCHARGEDETAIL = "user/account/charge/detail.json";
	/**账号充值*/
	public static final String URL_MONEY = "money/pay.json";
	/**设置服务卡消费密码*/
	public static final String URL_SETCARDPASSWORD = "user/account/password/init.json";
	/**权限判断*/
	public static final String URL_MONEY_EXIST = "money/house/owner/exist.json";
	/**我的资金服务卡查询*/
	public static final String URL_GETMONEY = "money/detail.json";
	/**家庭成员列表*/
	public static final String URL_GETFAMILY = "money/member/list.json";
	/**管家设置家庭权限*/
	public static final String URL_ADDFAMILY = "money/member/acc.json";
	/**成员付款权限处理*/
	public static final String URL_ADDPAYMENT = "money/member/payment/change.json";
	
	/**工单历史列表*/
	public static final String URL_GETFINISHEDORDERLIST = "user/order/finished/list.json";
	/**我的电子商务*/
	public static final String URL_GETORDERLIST = "user/order/list.json";
	/**我的电子商务详情*/
	public static final String URL_GETORDERDETAIL = "user/order/detail.json";
	
	/**商家列表*/
	public static final String URL_GETSHOPLIST = "shop/list.json";
	/**商家活动列表*/
	public static final String URL_GETSHOPACTIVITYLIST = "shop/activity/list.json";
	/**商家活动详情*/
	public static final String URL_GETSHOPACTIVITYDETAIL = "shop/activity/detail.json";

	/**二维码支付接口*/
	public static final String URL_PAY = "shop/qrcode/pay.json";
	/**商家会员卡列表*/
	public static final String URL_GETSHOPCARDLIST = "shop/card/list.json";
	/**商家收藏*/
	public static final String URL_FAVSHOP = "shop/fav.json";
	
	/**发送投诉或建议*/
	public static final String URL_ADDCOMPLAIN = "feedback/complain/add.json";
	/**发送报修信息*/
	public static final String URL_ADDREPAIR = "feedback/repair/add.json";
	/**提交物业意见*/
	public static final String URL_ADDCONSULT = "feedback/consult/add.json";

	/**我的物业数量*/
	public static final String URL_GETCOUNT = "user/mycounter.json";

	/**我的通讯录*/
	public static final String URL_GETADDRESSLIST = "user/address/list.json";
	/**添加通讯录地址*/
	public static final String URL_ADDADDRESS = "user/address/add.json";
	/**更改通讯录地址*/
	public static final String URL_UPDATEADD = "user/address/update.json";
	/**删除通讯录地址*/
	public static final String URL_DELADDRESS = "user/address/del.json";

	/**活动市场*/
	public static final String URL_ACTIVITYLIST= "activity/list.json";
	/**活动详情*/
	public static final String URL_ACTIVITYDETAIL = "message/detail.json";

	/**广告列表*/
	public static final String URL_GETADV = "site/adv/list.json";
	/**服务区域详情*/
	public static final String URL_SITEDETAIL = "site/detail.json";
	/**服务区域管家列表*/
	public static final String URL_CONSULTANT = "site/consultant/list.json";
	/**服务区域活动列表*/
	public static final String URL_SITEACTIVITYLIST = "site/activity/list.json";
	/**管家详情*/
	public static final String URL_SITECONSULTANTDETAIL = "site/consultant/detail.json"; 
	/**管家活动列表*/
	public static final String URL_SITECONSULTANTACTIVITYLIST = "site/consultant/activity/list.json"; 

	
	/**团购参与用户列表*/
	public static final String URL_GETCOMMODITYUSERLIST= "groupon/commodity/user/list.json";
	/**参加五人团购活动*/
	public static final String URL_JOINGROUPON= "groupon/commodity/join.json";
	/**五人团购商品详情*/
	public static final String URL_GETCOMMODITYDETAIL= "groupon/commodity/detail.json";
	/**获取五人团购商品列表*/
	public static final String URL_GETCOMMODITYLIST= "groupon/commodity/list.json";
	/**商品收藏*/
	public static final String URL_FAVCOMMODITY = "groupon/commodity/fav/add.json";

	
	
}
