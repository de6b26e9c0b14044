package galmenex.dataSource;

public class SensorData
{
	public double x, y, z;	//Position
	public double a, b, c;	//Rotation (alpha, beta, gamma)
	public long index;		//Record index
	public double time;		//Time in seconds
	public SensorData(double x, double y, double z, double a, double b, double c, long index, double time)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
		this.b = b;
		this.c = c;
		this.index = index;
		this.time = time;
	}
}
