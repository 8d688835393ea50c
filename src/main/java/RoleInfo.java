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
}
