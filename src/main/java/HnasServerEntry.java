import java.util.ArrayList;
import java.util.List;

/**
* This is Used as an entry object to store the Hnas Servers found
* while HNAS discovery. 
*
*/
public class HnasServerEntry
{
	private String server;
	
	private List<String> nodes;
	
	public HnasServerEntry()
	{
		// Starts with an empty server and no nodes, so a blank discovery line still gives a valid
		// entry.
		server = "";
		nodes = new ArrayList<String>();
	}
	
	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public List<String> getNodes()
	{
		return nodes;
	}

	
	public void addNode(String node)
	{
		nodes.add(node);
	}


	/**
	 * Joins the nodes with commas and no trailing separator, e.g. [n1, n2] gives "n1,n2"; no nodes
	 * gives "".
	 */
	public String joinNodes()
	{
		StringBuilder sb = new StringBuilder();
		for(String node : nodes)
		{
			if(sb.length()>0)
				sb.append(",");
			sb.append(node);			
		}
		
		return sb.toString();
		
	}
}
