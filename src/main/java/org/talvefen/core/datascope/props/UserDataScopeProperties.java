package org.talvefen.core.datascope.props;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Starter属性配置
 *
 */
@Data
@ConfigurationProperties(prefix = "blade.user-data-scope")
public class UserDataScopeProperties {
	/**
	 * 是否开启
	 */
	private Boolean enabled = Boolean.TRUE;

	/**
	 * 拦截器忽略的mapper
	 */
	private List<String> mapperExclude = Collections.singletonList("FlowMapper");

	/**
	 * 默认的拦截器跳过的mapper
	 */
	private List<String> mapperExcludeDefault = Arrays.asList("DeptMapper", "ApplicationMapper", "AttachMapper", "DatasourceMapper",
		"DictMapper", "FlowMapper", "LeaveMapper", "MenuMapper", "NoticeMapper", "OssMapper",
		"ParamMapper", "PostMapper", "PushMapper", "RegionMapper", "RoleMapper", "SmsMapper", "SpeechMapper",
		"TenantMapper", "ApiScopeMapper", "AuthClientMapper", "DataScopeMapper", "DictBizMapper",
		"FormModelMapper", "GroupStationMapper", "LogApiMapper", "LogErrorMapper", "LogUsualMapper",
		"RegionSyncMapper", "RoleMenuMapper", "RoleScopeMapper", "TopMenuMapper", "UserDeptMapper", "UserOauthMapper",
		"AcFormDeployMapper", "AcFormInitMapper", "FlowByteArrayMapper", "ProcessDefinitionCustomMapper",
		"TaskUserClaimMapper", "TenantDataSourceMapper", "TopMenuSettingMapper");
}
