package hms.model.met.depthArea;

import hms.model.data.PrecipGage;
import hms.model.met.MetStation;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A subbasin's nodes under inverse distance squared: each node has a place, given in degrees of
 * latitude and longitude, and a weight; the distances to the gages are measured on the plane of
 * the node's latitude, with degrees of longitude shortened by the cosine of the latitude.
 */
public class InverseDistanceSubbasinData extends PrecipComputation
{
	/**
	 * One node of the subbasin.
	 */
	private static final class Node
	{
		private final String name;
		private double latitude;
		private double longitude;
		private double weight = 1.0;

		private Node(String name)
		{
			this.name = name;
		}
	}

	private final InverseDistancePrecip method;
	private final List<Node> nodes = new ArrayList<>();

	/**
	 * @param unitSystem the unit system of the method's parameters
	 * @param station the station of the subbasin
	 * @param method the inverse distance method
	 */
	public InverseDistanceSubbasinData(int unitSystem, MetStation station, InverseDistancePrecip method)
	{
		super(unitSystem, station);
		this.method = method;
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 * @param method the method of the copy
	 */
	public InverseDistanceSubbasinData(InverseDistanceSubbasinData source, MetStation station, InverseDistancePrecip method)
	{
		super(source, station);
		this.method = method;
		for (Node node : source.nodes)
		{
			Node copy = new Node(node.name);
			copy.latitude = node.latitude;
			copy.longitude = node.longitude;
			copy.weight = node.weight;
			nodes.add(copy);
		}
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.INVERSE_DISTANCE;
	}

	/**
	 * Reads the subbasin's nodes: each Node line starts a node, and the lines of its place and
	 * weight after it belong to it.
	 *
	 * @param lines the lines of the subbasin's block
	 * @param precip the method, which owns the gages
	 */
	public void loadParameters(List<ParameterLine> lines, InverseDistancePrecip precip)
	{
		nodes.clear();
		Node current = null;
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("Node"))
			{
				current = new Node(line.value);
				nodes.add(current);
			}
			else if (current != null && line.key.equalsIgnoreCase("LatitudeDegrees"))
			{
				current.latitude = Double.parseDouble(line.value.trim());
			}
			else if (current != null && line.key.equalsIgnoreCase("LongitudeDegrees"))
			{
				current.longitude = Double.parseDouble(line.value.trim());
			}
			else if (current != null && line.key.equalsIgnoreCase("NodeWeight"))
			{
				current.weight = Double.parseDouble(line.value.trim());
			}
			else
			{
				continue;
			}
			line.done = true;
		}
	}

	/**
	 * @return the subbasin's nodes, each as its name, then its latitude, longitude and weight
	 */
	public List<Object[]> getNodes()
	{
		return nodes.stream().map(node -> new Object[] {node.name, node.latitude, node.longitude, node.weight})
				.toList();
	}

	/**
	 * Gives the subbasin its nodes in place of those it had.
	 *
	 * @param rows each node as its name, then its latitude, longitude and weight, in degrees
	 */
	public void setNodes(List<Object[]> rows)
	{
		nodes.clear();
		for (Object[] row : rows)
		{
			Node node = new Node((String) row[0]);
			node.latitude = (Double) row[1];
			node.longitude = (Double) row[2];
			node.weight = (Double) row[3];
			nodes.add(node);
		}
		touch();
	}

	@Override
	public void writeParameters(PrintWriter out)
	{
		for (Node node : nodes)
		{
			out.println("     Node: " + node.name);
			out.println("     Latitude Degrees: " + node.latitude);
			out.println("     Longitude Degrees: " + node.longitude);
			out.println("     Node Weight: " + node.weight);
		}
	}

	/**
	 * A subbasin needs a node with a positive weight.
	 *
	 * @return the number of problems
	 */
	@Override
	public int getCount()
	{
		for (Node node : nodes)
		{
			if (node.weight > 0.0)
			{
				return 0;
			}
		}
		method.reportGage(getSubbasinName(), "");
		return 1;
	}

	/**
	 * @param node a node
	 * @param gage a gage
	 * @return the square of the distance between them, in square degrees of latitude
	 */
	private static double distanceSquared(Node node, PrecipGage gage)
	{
		double dy = gage.getLatitudeValue() - node.latitude;
		double dx = (gage.getLongitudeValue() - node.longitude) * Math.cos(Math.toRadians(node.latitude));
		return dx * dx + dy * dy;
	}

	@Override
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		LocalDateTime end = start.plusMinutes((long) interval * (count - 1));
		List<PrecipGage> gages = new ArrayList<>();
		List<double[]> series = new ArrayList<>();
		for (PrecipGage gage : method.getGages())
		{
			if (InverseDistancePrecip.isRecording(gage))
			{
				double[] values = method.readGage(gage, start, end);
				if (values != null)
				{
					gages.add(gage);
					series.add(values);
				}
			}
		}
		double[] depths = new double[count];
		double weightSum = 0.0;
		for (Node node : nodes)
		{
			if (node.weight <= 0.0)
			{
				continue;
			}
			weightSum += node.weight;
			for (int k = 1; k < count; k++)
			{
				double sum = 0.0;
				double inverseSum = 0.0;
				double exact = PrecipComputation.MISSING;
				for (int g = 0; g < gages.size(); g++)
				{
					double[] values = series.get(g);
					if (k >= values.length || !StringUtil.isValid(values[k]) || values[k] < 0.0)
					{
						continue;
					}
					double d2 = distanceSquared(node, gages.get(g));
					if (d2 == 0.0)
					{
						exact = values[k];
						break;
					}
					sum += values[k] / d2;
					inverseSum += 1.0 / d2;
				}
				double nodeDepth = StringUtil.isValid(exact) ? exact : inverseSum > 0.0 ? sum / inverseSum : MISSING;
				if (!StringUtil.isValid(nodeDepth))
				{
					if (!method.getModel().isMissingDataToDefault())
					{
						method.reportGage(getSubbasinName(), node.name);
						return null;
					}
					nodeDepth = 0.0;
				}
				depths[k] += node.weight * nodeDepth;
			}
		}
		if (weightSum > 0.0)
		{
			for (int k = 1; k < count; k++)
			{
				depths[k] /= weightSum;
			}
		}
		return depths;
	}
}
