// Stand-in for the host program's runtime, written for this project: the host's script writer,
// producing indented URScript; writeChildren writes the current node's children where it is called.
package standin;

import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.stream.Collectors;

class Script implements ScriptWriter {
    private final StringBuilder text = new StringBuilder();
    private final Deque<Node> nodes = new ArrayDeque<>();
    private int indent;

    void write(Node node) {
        nodes.push(node);
        node.write(this);
        nodes.pop();
    }

    @Override
    public void writeChildren() {
        for (Node child : nodes.peek().children) {
            write(child);
        }
    }

    @Override
    public void appendLine(String line) {
        text.append("  ".repeat(Math.max(indent, 0))).append(line).append('\n');
    }

    private void open(String line) {
        appendLine(line);
        indent++;
    }

    private void reopen(String line) {
        indent--;
        open(line);
    }

    @Override
    public void assign(String variableName, String expression) {
        appendLine(variableName + " = " + expression);
    }

    @Override
    public void assign(Variable variable, String expression) {
        assign(getResolvedVariableName(variable), expression);
    }

    @Override
    public void defineFunction(String name) {
        open("def " + name + "():");
    }

    @Override
    public void defineThread(String name) {
        open("thread " + name + "():");
    }

    @Override
    public void ifCondition(String condition) {
        open("if (" + condition + "):");
    }

    @Override
    public void elseIfCondition(String condition) {
        reopen("elif (" + condition + "):");
    }

    @Override
    public void elseCondition() {
        reopen("else:");
    }

    @Override
    public void whileCondition(String condition) {
        open("while (" + condition + "):");
    }

    @Override
    public void whileNot(String condition) {
        open("while (not " + condition + "):");
    }

    @Override
    public void end() {
        indent--;
        appendLine("end");
    }

    @Override
    public void sleep(double seconds) {
        appendLine("sleep(" + seconds + ")");
    }

    @Override
    public void sync() {
        appendLine("sync()");
    }

    @Override
    public void set_tcp(TCP tcp) {
        double[] pose = tcp.getOffset().toArray(Length.Unit.M, Angle.Unit.RAD);
        appendLine("set_tcp(p" + Arrays.stream(pose).mapToObj(Double::toString).collect(Collectors.joining(",", "[", "]")) + ")");
    }

    @Override
    public String getResolvedVariableName(Variable variable) {
        return variable.getDisplayName();
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
