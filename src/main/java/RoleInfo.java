/**
 * 角色信息类
 */
public final class RoleInfo
{
	public int id;
	public int position;
	public int x;
	public int y;
	public String name;
	/**
	 * Sent with password in the role-creation packet built by CreateRoleForm.
	 */
	public String userId;
	public String password;
	// 快捷键：第0行为7键，第1行为9键，[i][0]技能位置，[i][1]价格
	public int[][] quickKeys = new int[2][2];
}
