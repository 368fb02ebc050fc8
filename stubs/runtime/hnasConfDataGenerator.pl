#!/usr/bin/perl
# Stand-in for the HNAS configuration data generator: nothing is contacted. It writes the server's
# configuration as smu.conf (in the working directory) knows it into the snapshot file that
# HnasConfCollector ships, laid out from the probe's property file probes/HNAS_<smu>_<server>.properties.
# Exits non-zero, writing nothing, when the SMU does not list the server.
# Usage: perl hnasConfDataGenerator.pl <smuIp> <serverIp>
use strict;
use warnings;
use File::Path qw(make_path);
use POSIX qw(strftime);

die "usage: $0 <smuIp> <serverIp>\n" unless @ARGV == 2;
my ($smuIp, $serverIp) = @ARGV;

my %prop;
my $propFile = "probes/HNAS_${smuIp}_${serverIp}.properties";
open(my $pf, '<', $propFile) or die "cannot read $propFile: $!\n";
while (my $line = <$pf>) {
    next if $line =~ /^\s*[#!]/;
    next unless $line =~ /^\s*((?:\\.|[^=:\s\\])+)\s*[=:\s]\s*(.*?)\s*$/;
    my ($key, $value) = ($1, $2);
    s/\\(.)/$1/g for $key, $value;
    $prop{$key} = $value;
}
close($pf);

my @nodes;
my $found = 0;
open(my $conf, '<', 'smu.conf') or die "cannot read smu.conf: $!\n";
while (my $line = <$conf>) {
    $line =~ s/#.*//;
    my ($smu, $u, $p, $server, @n) = split ' ', $line;
    next unless defined $server && $smu eq $smuIp && $server eq $serverIp;
    ($found, @nodes) = (1, @n);
    last;
}
close($conf);
die "SMU $smuIp does not list server $serverIp\n" unless $found;

my $root = $prop{RootDrive} // 'C:';
my $site = $prop{SiteName} // '';
my $folder = "$root/$site/HNAS_${smuIp}_${serverIp}/" . ($prop{ConfigFolderName} // 'Configuration');
make_path($folder);
my $file = "$folder/${site}_${smuIp}_${serverIp}_snapshot_" . strftime('%Y%m%d%H%M%S', gmtime) . '_' . ($prop{Version} // '10') . '.txt';
open(my $out, '>', $file) or die "cannot write $file: $!\n";
print $out "SMU: $smuIp\nServer: $serverIp\n";
for my $node (@nodes) {
    my ($id, $ip) = split /_/, $node, 2;
    print $out "Node: $id " . ($ip // '') . "\n";
}
close($out);
